/*
 * Asks for a login name, password and hostname in a dialog and checks them by building a Task and
 * calling its login. It repeats until a check succeeds or the user cancels, then opens the Gui
 * with that Task. Each failed check's message is shown in red on the next dialog. Entered values
 * are kept in the fields, so the dialog is pre-filled with the last attempt.
 */
import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

public class Main {
	String column[] = null;
	String data[][] = null;
	Task task;
	
	String host = "tango.vpac.org";
	String usrname = "";
	String passwd = "";
	
	JTable table;
	JFrame frame;
	JLabel message;

	public Main()
	{
		String message = "";
		
		// A null reply from task.login() means success and ends the loop. message starts as ""
		// rather than null, so a cancel on the first dialog also leads to exit.
		while( login(message)==true )
		{
			task = new Task(host, usrname, passwd);
		    message = task.login();
		    if(message==null)
		    	break;
		}
		
		// message is null only after a successful login. A cancel leaves the last error or "", so
		// the program exits.
		if(message != null)
			System.exit(0);
		
		new Gui(task).setVisible(true);		
	}
	
	/**
	 * Returns true on OK and copies the three entries into usrname, passwd and host. On cancel it
	 * returns false and leaves them unchanged.
	 */
	public boolean login(String text)
	{
		JLabel label_message = new JLabel(text);        
		label_message.setForeground(Color.RED);
        JLabel label_loginname = new JLabel("Enter your VPAC login name:");
        JTextField loginname = new JTextField(15);
        loginname.setText(usrname);
        JLabel label_password = new JLabel("Enter your VPAC password:");
        JTextField password = new JPasswordField();
        password.setText(passwd);
        JLabel label_hostname = new JLabel("Enter your VPAC hostname:");
        JTextField hostname = new JTextField(15);
        hostname.setText(host);

        Object[] array = { label_message, 
                			label_loginname, loginname,
                			label_password, password, 
                			label_hostname, hostname 
                		};

        int res = JOptionPane.showConfirmDialog(null, array, "Login", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if ( res == JOptionPane.OK_OPTION )
        {
        	usrname = loginname.getText();
        	passwd = password.getText();
        	host = hostname.getText();
        	return true;
        }
        else
        	return false;
	}
	
	public static void main(String args[])
	{
		new Main();
	}
}
