/**
 * Holds one submitted job's record: its numeric ID, a status code, a free-text comment, the folder
 * its output is kept under, and its generation count. The status codes map to fixed messages
 * through getStatusMessage, and any other code reads as "Unknown Status". The all-string
 * constructor parses each numeric field through str2int, so text that cannot be parsed becomes 0.
 * New jobs created from an ID, folder and generation count start as RUNNING.
 */
public class Job
{
    /**
     * Status codes. A status of 0, which the no-argument constructor sets, matches none of them.
     */
    public static final int RUNNING = 2;
    public static final int FINISHED_NOT_COPIED = 3;
    public static final int FINISHED_COPIED = 4;
    public static final int CANCELED = 5;
    public static final String S_RUNNING = "Currently running at VPAC";
    public static final String S_FINISHED_NOT_COPIED = "Finished at VPAC, output not copied";
    public static final String S_FINISHED_COPIED = "Finished at VPAC and output copied";
    public static final String S_CANCELED = "Cancelled by user";

    private int ID;
    private int status;
    private String comment;
    private String folder;
    private int generation;

    public Job()
    {
        this.ID = 0;
        this.status = 0;
        this.comment = "";
        this.folder = "";
        this.generation = 0;
    }

    public Job(int ID, String folder, int generation)
    {
        super();
        this.ID = ID;
        this.status = RUNNING;
        this.comment = "";
        this.folder = folder;
        this.generation = generation;
    }

    /**
     * Each numeric field is parsed by str2int, so a null or non-numeric value such as "abc"
     * becomes 0.
     */
    public Job(String ID, String status, String comment, String folder, String generation)
    {
        super();
        this.ID = str2int(ID);
        this.status = str2int(status);
        this.comment = comment;
        this.folder = folder;
        this.generation = str2int(generation);
    }

    public int getID()
    {
        return ID;
    }

    public String getIDString()
    {
        return Integer.toString(ID);
    }

    public void setID(int iD)
    {
        ID = iD;
    }

    public int getStatus()
    {
        return status;
    }

    public String getStatusString()
    {
        return Integer.toString(status);
    }

    /**
     * Maps the code to its message by equality. Any other code, such as the 0 from the no-argument
     * constructor, falls through to "Unknown Status".
     */
    public String getStatusMessage()
    {
        if(status == RUNNING)
        {
            return S_RUNNING;
        }
        else if(status == FINISHED_NOT_COPIED)
        {
            return S_FINISHED_NOT_COPIED;
        }
        else if(status == FINISHED_COPIED)
        {
            return S_FINISHED_COPIED;
        }
        else if(status == CANCELED)
        {
            return S_CANCELED;
        }
        else
        {
            return "Unknown Status";
        }
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public String getFolder()
    {
        return folder;
    }

    public void setFolder(String folder)
    {
        this.folder = folder;
    }

    public int getGeneration()
    {
        return generation;
    }

    public String getGenerationString()
    {
        return Integer.toString(generation);
    }

    public void setGeneration(int generation)
    {
        this.generation = generation;
    }

    @Override
    public String toString()
    {
        // The fields run together with no separator between the brackets, for example "ID =
        // [7]Status = [2]Comment = []…".
        return "ID = [" + ID + "]Status = [" + status + "]Comment = [" + comment + "]Folder = [" + folder + "]Generation = [" + generation + "]";
    }

    /**
     * Any exception gives 0. That covers null, "abc", an out-of-range value like "99999999999",
     * and padded text like " 12", so callers trim first. A result of 0 can mean either the number
     * zero or unparseable input.
     */
    public static int str2int(String str)
    {
        try
        {
            return Integer.parseInt(str);
        }
        catch ( Exception e )
        {
            return 0;
        }
    }

}
