import java.io.ByteArrayOutputStream;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

/**
 * One SSH session to the host. Commands run over exec channels and files go over SFTP, with
 * remote paths relative to the user's home. Errors come back as text, not thrown.
 */
public class ConnectHost
{
	private String host;
	private String user;
	private String password;

	private Session session = null;

    public ConnectHost( String host, String user, String password )
    {
        this.host = host;
        this.user = user;
        this.password = password;
    }

    /**
     * Returns null on success, otherwise the error's text.
     */
    public String openConnection()
    {
        try
        {
            session = new JSch().getSession(user, host, 22);
            session.setPassword(password);
            // no known_hosts is kept, so a new host key is accepted
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect(15000);
            return null;
        }
        catch ( Exception e )
        {
            return e.getMessage();
        }
    }

    public void closeConnection()
    {
        if(session != null)
            session.disconnect();
    }

    public String sendFile(String localFile, String remoteFile)
    {
        return transfer(localFile, remoteFile, true);
    }

    /**
     * localTarget names a local folder. remoteFile names one file or ends in a glob such as "*.*".
     */
    public String receiveFile(String localTarget, String remoteFile)
    {
        return transfer(localTarget, remoteFile, false);
    }

    /**
     * Returns what the command printed, stdout then stderr, trimmed; null when it printed nothing.
     */
    public String hostCommand(String command)
    {
        try
        {
            ChannelExec exec = (ChannelExec) session.openChannel("exec");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            exec.setCommand(command);
            exec.setOutputStream(out);
            exec.setErrStream(err);
            exec.connect();
            while( !exec.isClosed() )
                Thread.sleep(20);
            exec.disconnect();

            String str = (out.toString() + err.toString()).trim();
            return str.length() == 0 ? null : str;
        }
        catch ( Exception e )
        {
            return e.getMessage();
        }
    }

    private String transfer(String local, String remote, boolean send)
    {
        ChannelSftp sftp = null;
        try
        {
            sftp = (ChannelSftp) session.openChannel("sftp");
            sftp.connect();
            if(send)
                sftp.put(local, remote);
            else
                sftp.get(remote, local);
            return null;
        }
        catch ( Exception e )
        {
            return e.getMessage();
        }
        finally
        {
            if(sftp != null)
                sftp.disconnect();
        }
    }
}
