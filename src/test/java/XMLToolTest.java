/*
 * Tests XMLTool on a jobs.xml that is deleted before each test, so every test starts with no jobs.
 * Checks that a missing file reads as empty, and that inserts keep their order while changes and
 * deletes act only on the named ID.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

public class XMLToolTest
{
    @Before
    public void noFile()
    {
        new File("jobs.xml").delete();
    }

    @Test
    public void missingFileReadsAsNoJobs()
    {
        assertTrue(XMLTool.getJobList().isEmpty());
    }

    @Test
    public void storesChangesAndDeletes()
    {
        XMLTool.insert(new Job(7, "7_cat", 5));
        XMLTool.insert(new Job(8, "8_dog", 9));
        // Status is stored as the number's text.
        XMLTool.modifyContent("7", "status", Integer.toString(Job.CANCELED));
        // Markup characters must come back unchanged.
        XMLTool.modifyContent("8", "comment", "a <b> & c");

        ArrayList<Job> jobList = XMLTool.getJobList();
        assertEquals(2, jobList.size());
        // A new job's comment reads back empty.
        assertEquals("ID = [7]Status = [5]Comment = []Folder = [7_cat]Generation = [5]", jobList.get(0).toString());
        assertEquals("ID = [8]Status = [2]Comment = [a <b> & c]Folder = [8_dog]Generation = [9]", jobList.get(1).toString());

        XMLTool.delete("7");
        jobList = XMLTool.getJobList();
        assertEquals(1, jobList.size());
        assertEquals(8, jobList.get(0).getID());
    }
}
