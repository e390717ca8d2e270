import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Main window: the stored jobs in a table, one button per job of Task, and a label with what the
 * last call returned.
 */
public class Gui extends JFrame implements ActionListener
{
	String column[] = { "ID", "Status", "Comment", "Folder", "Generation" };
	String data[][] = null;
	ArrayList<Job> jobList;
	Task task;

	JTable table;
	JLabel message;
	AbstractTableModel model;

	public Gui(Task task)
	{
		this.task = task;
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		// The table shows data itself, so the progress that updateStatus writes there shows too.
		model = new AbstractTableModel()
		{
			public int getRowCount() { return data.length; }
			public int getColumnCount() { return column.length; }
			public String getColumnName(int col) { return column[col]; }
			public Object getValueAt(int row, int col) { return data[row][col]; }
		};
		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		message = new JLabel(" ");

		JPanel buttons = new JPanel();
		String names[] = { "Submit", "Refresh", "Cancel", "Copy output", "Delete", "Peek", "Comment" };
		for(int i=0; i<names.length; i++)
		{
			JButton button = new JButton(names[i]);
			button.addActionListener(this);
			buttons.add(button);
		}

		add(buttons, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(message, BorderLayout.SOUTH);
		reload();
		pack();
	}

	/**
	 * Reads the stored jobs back into jobList and the rows of the table.
	 */
	void reload()
	{
		jobList = XMLTool.getJobList();
		data = new String[jobList.size()][];
		for(int i=0; i<jobList.size(); i++)
		{
			Job job = jobList.get(i);
			data[i] = new String[] { job.getIDString(), job.getStatusMessage(), job.getComment(), job.getFolder(), job.getGenerationString() };
		}
		model.fireTableDataChanged();
	}

	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		String reply = null;

		if(command.equals("Submit"))
		{
			reply = task.submitJob();
			setTitle(task.getTitle());
		}
		else if(command.equals("Refresh"))
		{
			task.updateStatus(jobList, data);
			table.repaint();
			message.setText(" ");
			return;
		}
		else
		{
			int row = table.getSelectedRow();
			if(row < 0)
			{
				message.setText("Please select a job first.");
				return;
			}
			Job job = jobList.get(row);

			if(command.equals("Cancel"))
				reply = task.cancelJob(job);
			else if(command.equals("Copy output"))
				reply = task.copy2local(job);
			else if(command.equals("Delete"))
				reply = task.deleteJob(job);
			else if(command.equals("Peek"))
			{
				// the local path of the image, or error text
				reply = task.peek(job);
				if(new File(reply).isFile())
					JOptionPane.showMessageDialog(this, new JLabel(new ImageIcon(reply)), job.getFolder(), JOptionPane.PLAIN_MESSAGE);
			}
			else
			{
				String comment = JOptionPane.showInputDialog(this, "Comment for job "+job.getID()+":", job.getComment());
				if(comment == null)
					return;
				task.changeJobComment(job, comment);
			}

			// replies such as " is still running" follow the job
			if(reply != null && reply.startsWith(" "))
				reply = "Job "+job.getID()+reply;
		}

		message.setText(reply == null ? "Done." : reply);
		reload();
	}
}
