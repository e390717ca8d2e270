/*
 * Runs remote batch jobs for one host, user and password. Each operation opens its own
 * ConnectHost, sends commands or files, and closes it. submitJob reads a chosen configuration into
 * cf, uploads it with its listed files and a generated runme.sh, submits with qsub, and records
 * the job through XMLTool. copy2local, deleteJob and peek read cf, so they depend on an earlier
 * submitJob having set it. Most methods return null on success and a message otherwise. submitJob
 * returns the qsub reply on success, and peek returns a local file path.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;

public class Task 
{
	private String host;
	private String user;
	private String password;
    
	/**
	 * Set only by submitJob, once the chosen file's first line names a known format. Later calls
	 * reuse the most recent one.
	 */
	private Configuration cf = null;

    public Task( String host, String user, String password )
    {
        this.host = host;
        this.user = user;
        this.password = password;
    }
    
    /**
     * Returns "" until submitJob has chosen a configuration.
     */
    public String getTitle()
    {
    	if(cf==null)
    		return "";
        return cf.getTitle();
    }

    /**
     * Opens and immediately closes a connection only to test the credentials, returning its error
     * text or null.
     */
    public String login()
    {
        ConnectHost con = new ConnectHost(host,user,password);
        String error = con.openConnection();
        con.closeConnection();
        return error;
    }

    public String submitJob()
    {
        String error = null;
        // new File("") resolves to the working directory. The chooser starts in its configurations
        // folder, and runme.sh is written there.
        String path = new File("").getAbsolutePath();
        String slash = File.separator;
        String inputFile = "";

        //select configuration file
        JFileChooser chooser = new JFileChooser(path+File.separator+"configurations");
        int result = chooser.showOpenDialog(null);
        if(result == JFileChooser.APPROVE_OPTION)
        {
            String filename = chooser.getSelectedFile().getName();

            // The path stays relative to the working directory, which is why cf.getReadFile() is
            // later checked under path.
            String file = "configurations"+File.separator+filename;
            
            try
            {
                // The first line is split on spaces and '#', and the second token names the
                // format. For example, "# type mosaic_conf.txt" skips "type". A line with fewer
                // than two tokens, or an empty file, is not a configuration file.
                BufferedReader in = new BufferedReader( new FileReader( file ) );
                String firstLine = in.readLine();
                in.close();
                StringTokenizer tokens = new StringTokenizer( firstLine == null ? "" : firstLine, " #" );
                if(tokens.countTokens() < 2)
                    return "This is not a configuration file.";
                tokens.nextToken();
                String name = tokens.nextToken();

                // cf is replaced here, before runme.sh is written. A later failure still leaves cf
                // pointing at the new configuration.
                if(name.equals("mosaic_conf.txt") || name.equals("Painter.txt"))
                    cf = new NormalConf( file, name );
                else
                    return "This is not a configuration file.";

                //create runme.sh file
                PrintWriter out = new PrintWriter(new FileWriter(path+slash+"runme.sh"));
                out.print("#!/bin/bash");
                out.print("\n");
                out.print("./run.pl -j "+shellQuote(cf.receiveFile));
                out.flush();
                out.close();
            }
            catch (FileNotFoundException e)
            {
                return "The File doesn't exist.";
            }
            catch (IOException e)
            {
                return "Fail to read the selected file.";
            }

            // Fills the generation count and the file names from the configuration before any
            // connection. A wrong-format file stops the submission here.
            error = readingFile(cf);
            if(error != null)
                return error;
            
            ConnectHost con = new ConnectHost(host, user, password);
            error = con.openConnection();
            if(error != null)
                return error;
            
            //check the conf file in current directory
            //send selected conf file to host
            if( isFileExist(path+File.separator+cf.getReadFile()) )
            {
                // The remote path is hostFolder, "/" and receiveFile, for example
                // mosaic/configurations/a.txt.
                error = con.sendFile(cf.getReadFile(), cf.getHostFolder()+cf.getHostSeparator()+cf.getReceiveFile());
                if(error != null)
                {
                    con.closeConnection();
                    return error;
                }

                //send other files to host
                for(int i=0; i<cf.files.size(); i++)
                {
                    Files f = cf.files.get(i);

                    //check whether the file is exist.
                    if( isFileExist( f.getFolder(), f.getFilename()+f.getExtension() ) )
                    {
                        // The name from the input folder goes into the job folder name. If several
                        // match, the last one wins.
                        if(f.getFolder().equals("input"))
                            inputFile = f.getFilename();
                        
                        //send target dir on conf file
                        if(f.isDirectory())
                        {
                        	// The remote directory is removed and recreated so no earlier tiles
                        	// remain. The replies of both commands are not checked.
                        	String hostfile = f.toString(cf.getHostFolder(),cf.getHostSeparator());
                        	// empty the tiles directory
                        	con.hostCommand("rm -r " + shellQuote(hostfile));
                        	// create directory when it does not exist
                            con.hostCommand("mkdir " + shellQuote(hostfile));
                            
                        	String names[] = new File(f.toString(slash)).list();	//file information as String
                        	// Sends each entry of the local directory to the same name remotely,
                        	// stopping at the first send error.
                        	for(int a=0; a<names.length && error == null; a++)
                                error = con.sendFile(f.toString(slash)+slash+names[a], f.toString(cf.getHostFolder(),cf.getHostSeparator()) + cf.getHostSeparator() + names[a]);
                        }
                        //send other files on conf file
                        else
                            error = con.sendFile(f.toString(slash), f.toString(cf.getHostFolder(),cf.getHostSeparator()));
                    }
                    //if there is a need for this kind of file, return error
                    else if(f.isRequired())
                    {
                        con.closeConnection();
                        return " couldn't find "+f.getFilename()+" in the "+f.getFolder()+" directory.";
                    }

                    if(error!=null)
                    {
                        con.closeConnection();
                        return error;
                    }
                }
            }
            //if there is no configuration file in the current directory
            else
            {
                con.closeConnection();
                return "Could not found "+cf.getReadFile()+" at "+path;
            }

            //send runme.sh to host
            error = con.sendFile("runme.sh", cf.getHostFolder()+cf.getHostSeparator()+"runme.sh");
            if(error == null)
                error = con.hostCommand("chmod 755 "+cf.getHostFolder()+cf.getHostSeparator()+"runme.sh");
            if(error != null)
            {
                con.closeConnection();
                return error;
            }
            // qsub runs from hostFolder with the submit script from the home directory. Its reply
            // carries the job ID, so a null reply counts as failure here.
            error = con.hostCommand("cd "+cf.getHostFolder()+";/usr/local/bin/qsub ~/"+cf.getCommand());
            con.closeConnection();
            if(error == null)
                return "Fail to submit the job.";
            // The job ID is the qsub reply up to the first '.', so "12345.host" gives 12345. A reply
            // with no '.' is the ID itself.
            int dot = error.indexOf(".");
            int jobID = Job.str2int(dot < 0 ? error : error.substring(0, dot));
            // For job ID 12345 and input file "cat", the folder is "12345_cat". With no input file
            // found, it is "12345_".
            String folder = jobID + "_" + inputFile;
            Job job = new Job(jobID, folder, cf.getGeneration());
            XMLTool.insert(job);

            // On success this returns the raw, non-null qsub reply, not null.
            return error;
        }

        return "You have not select the file, please try it again.";
    }

    /**
     * True only when the path exists and is readable. Null gives false.
     */
    public boolean isFileExist(String filename)
    {
        if(filename == null)
            return false;

        File file = new File(filename);
        if(!file.exists())
            return false;

        if(!file.canRead())
            return false;

        return true;
    }

    /**
     * Checks the folder exists, then resolves filename against the folder's absolute path.
     */
    public boolean isFileExist(String folder, String filename)
    {
        if(filename==null)
            return false;

        File file = new File(folder);
        if(!file.exists())
            return false;

        file = new File(file.getAbsoluteFile()+File.separator+filename);
        if(!file.exists())
            return false;

        if(!file.canRead())
            return false;

        return true;
    }

    public void changeJobComment(Job job, String comment)
    {
        // Changes only the stored record. The Job object passed in keeps its old comment.
        XMLTool.modifyContent(job.getIDString(), "comment", comment);
    }

    /**
     * A connection error is returned and changes nothing. A job already finished is reported and
     * not deleted. Otherwise qdel runs and the stored status becomes CANCELED whatever qdel returns.
     */
    public String cancelJob(Job job)
    {
        String myReturn = null;

        ConnectHost con = new ConnectHost(host, user, password);
        myReturn = con.openConnection();
        if(myReturn != null)
            return myReturn;

        // True when the job is not RUNNING in memory, or when qstat no longer knows it.
        if( updateStatus(con, job) )
        {
            myReturn = " has already finished.";
        }
        else
        {
            myReturn = con.hostCommand("/usr/local/bin/qdel "+job.getID());
            // The stored status becomes CANCELED, but the in-memory job keeps its status.
            XMLTool.modifyContent(job.getIDString(), "status", Integer.toString(Job.CANCELED));
        }
        con.closeConnection();

        return myReturn;
    }

    /**
     * Refuses jobs still running and copies the remote output into output/<folder>. The stored
     * status moves to FINISHED_COPIED only after a download without error, and only from an
     * in-memory FINISHED_NOT_COPIED.
     */
    public String copy2local(Job job)
    {
        String myReturn = null;

        ConnectHost con = new ConnectHost(host, user, password);
        con.openConnection();

        //if the job is still running, return error
        if( !updateStatus(con, job) )
        {
            con.closeConnection();
            return " is still running";
        }

        // mkdir creates only the last directory level, output/<folder>.
        String dirOutput = cf.getOutputFolder()+File.separator+job.getFolder();
        File fOutput = new File(dirOutput);

        if(!fOutput.exists())
            fOutput.mkdir();

        String hostdirOutput = cf.hostFolder+cf.hostSeparator+cf.getOutputFolder()+cf.getHostSeparator()+job.getFolder()+cf.getHostSeparator();
        myReturn = con.receiveFile(dirOutput+File.separator+".", hostdirOutput+"*.*");

        con.closeConnection();

        // This checks the in-memory status. A job that updateStatus has just found finished is
        // still RUNNING in memory, so its stored status stays FINISHED_NOT_COPIED after this call.
        if(myReturn == null && job.getStatus() == Job.FINISHED_NOT_COPIED)
        {
            XMLTool.modifyContent(job.getIDString(), "status", Integer.toString(Job.FINISHED_COPIED));
        }

        return myReturn;
    }

    public String deleteJob(Job job)
    {
        String myReturn = null;
        
        ConnectHost con = new ConnectHost(host, user, password);
        con.openConnection();        
        
        //if the job is still running, return error
        if( !updateStatus(con, job) )
        {
            con.closeConnection();
            return "is still running";
        }

        // For removeFile "NPRVC." and ID 12345, the files removed are NPRVC.e12345 and
        // NPRVC.o12345. Each reply overwrites myReturn, so only the final rm -rf reply decides
        // whether the record is deleted.
        myReturn = con.hostCommand("rm -f "+cf.removeFile+"e"+job.getID());

        myReturn = con.hostCommand("rm -f "+cf.removeFile+"o"+job.getID());

        myReturn = con.hostCommand("rm -rf "+shellQuote(cf.hostFolder+cf.hostSeparator+cf.getOutputFolder()+cf.getHostSeparator()+job.getFolder()));

        con.closeConnection();
        
        if(myReturn != null)
            return myReturn;

        XMLTool.delete(job.getIDString());

        return myReturn;
    }

    public String peek(Job job)
    {
        String myReturn = null;

        ConnectHost con = new ConnectHost(host, user, password);
        con.openConnection();

        String hostdir = cf.getHostFolder()+cf.getHostSeparator()+cf.getOutputFolder()+cf.getHostSeparator()+job.getFolder()+cf.getHostSeparator()+cf.getPeekFolder();

        // The last entry that ls lists in the peek folder is the file to fetch. A reply containing
        // "No such file" means the folder does not exist yet.
        String str = con.hostCommand("ls "+shellQuote(hostdir)+"|tail -1");

        if(str.indexOf("No such file")>=0)
        {
            con.closeConnection();
            return " not yet started at VPAC";
        }
        
        String dirOutput = cf.getOutputFolder()+File.separator+job.getFolder();
        String dirPng = cf.getOutputFolder()+File.separator+job.getFolder()+File.separator+cf.getPeekFolder();
        
        File fOutput = new File(dirOutput);
        File fPng = new File(dirPng);

        // Creates the output directory first, then the png subfolder, because mkdir makes one
        // level at a time.
        if( !fOutput.exists() )
            fOutput.mkdir();
        if( !fPng.exists() )
            fPng.mkdir();

        myReturn = con.receiveFile(dirPng + File.separator + ".", hostdir + cf.getHostSeparator() + str);

        con.closeConnection();

        if(myReturn == null)
        {
            // On success the caller gets the local absolute path of the downloaded file instead of
            // null.
            myReturn = fPng.getAbsolutePath() + File.separator + str;
        }

        return myReturn;
    }

    /**
     * row[i] is the table row for jobList.get(i), and only RUNNING jobs are touched. Returns false
     * only for a null list.
     */
    public boolean updateStatus(ArrayList<Job> jobList, String row[][])
    {
        if(jobList == null)
            return false;

        ConnectHost con = new ConnectHost(host, user, password);
        con.openConnection();

        for(int i=0; i<jobList.size(); i++)
        {
            Job job = jobList.get(i);

            String str;

            if(job.getStatus() == Job.RUNNING)
            {
                //check it has been finished
                if( updateStatus(con, job) )
                {
                    // The in-memory status changes here. The stored status was already changed
                    // inside updateStatus(con, job).
                    job.setStatus(Job.FINISHED_NOT_COPIED);
                    row[i][XMLTool.STATUS] = Job.S_FINISHED_NOT_COPIED;
                }
                else
                {
                	// show the progress as a percentage of the generations
                    str = con.hostCommand("tail -10 "+shellQuote("npr/output/"+job.getFolder()+"/run-log.txt")+" | fgrep Generation | tail -1 | sed -e \"s/Generation //\"");
                    int current = (str == null)?0:Job.str2int(str.trim());
                    // With generation 200 and a log line "Generation 50", progress is 50*100/200 =
                    // 25. A generation of 0 shows 0% and avoids division by zero.
                    int progress = (job.getGeneration()==0)?0:((current * 100)/job.getGeneration());
                    row[i][XMLTool.STATUS] = Job.S_RUNNING+" ("+progress+"%)";
                }
            }
        }

        con.closeConnection();
        return true;
    }

    /**
     * Returns the whole file with "\n" after each line, or a not-found message if the file is
     * missing or unreadable. A read error appends its message after the lines already read.
     */
    public String readingFile( String filename )
    {
        BufferedReader txtFile = null;
        StringBuffer myReturn = new StringBuffer();

        if(!this.isFileExist(filename))
        {
            return filename+" was not found.";
        }

        try
        {
            String line = null;
            txtFile = new BufferedReader( new FileReader(filename) );

            while( (line = txtFile.readLine()) != null )
            {
                myReturn.append(line + "\n");
            }

        } 
        catch ( FileNotFoundException e ) 
        {
            e.printStackTrace();
            myReturn.append(filename+" was not found in your directory");

        }
        catch ( IOException ex )
        {
            ex.printStackTrace();
            myReturn.append("Error while reading the file.");
        }
        finally
        {
            if (txtFile != null) 
            {
                try
                {
                    txtFile.close();
                } 
                catch ( IOException e )
                {
                    e.printStackTrace();
                }
            }
        }
        return myReturn.toString();
    }

    /**
     * Wraps the text in single quotes and turns each ' into '\'', so a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String str)
    {
        return "'" + str.replace("'", "'\\''") + "'";
    }

    /**
     * A job not RUNNING in memory counts as finished without contacting the host.
     */
    private boolean updateStatus(ConnectHost con, Job job)
    {
        if(job.getStatus() != Job.RUNNING)
            return true;

        String reply = con.hostCommand("/usr/local/bin/qstat "+job.getID());

        //if it has already finished, update the stored status
        if(reply.indexOf("Unknown Job") >= 0)
        {
            XMLTool.modifyContent(job.getIDString(), "status", Integer.toString(Job.FINISHED_NOT_COPIED));
            return true;
        }
        return false;
    }

    private String readingFile(Configuration cf)
    {
        BufferedReader txtFile = null;
        String myReturn = null;
        boolean acceptable = false;
        try
        {
            String line = null;
            txtFile = new BufferedReader( new FileReader(cf.getReadFile()) );

            while( (line = txtFile.readLine()) != null )
            {
                //Get the Generation
                if( line.startsWith(cf.getParamGen()) )
                {
                    // Takes the text after the first space, so "numGen 200" gives 200. A line
                    // without a space gives the whole line, which str2int turns into 0.
                    String str = line.substring( line.indexOf(" ") + 1 );
                    cf.setGeneration(Job.str2int(str.trim()));
                }
                else
                {
                    for(int i=0; i<cf.files.size(); i++)
                    {
                        // Matched by prefix, so one line can set several entries. The value is the
                        // rest of the line after the first space, not trimmed.
                        if( line.startsWith(cf.files.get(i).getParameter()) )
                        {
                            cf.files.get(i).setFilename( line.substring( line.indexOf(" ") + 1 ) );
                            acceptable = true;
                        }
                    }
                }
            }
        } 
        catch ( FileNotFoundException e ) 
        {
            e.printStackTrace();
            myReturn = cf.getReadFile()+" is not found in your directory";

        }
        catch ( IOException ex )
        {
            ex.printStackTrace();
            myReturn = "Error while reading the file.";
        }
        finally
        {
            if (txtFile != null) 
            {
                try
                {
                    txtFile.close();
                } 
                catch ( IOException e )
                {
                    e.printStackTrace();
                }
            }
        }

        // The file counts as valid only if at least one file parameter was found. A generation
        // line alone is not enough.
        if(!acceptable && myReturn == null)
        {
            myReturn = cf.getReadFile()+" is wrong format";
        }

        return myReturn;
    }
    

}
