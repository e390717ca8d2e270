/*
 * Calls each Task action the way the Gui does and checks the result on the host through host,
 * which opens a fresh ConnectHost session for every command. All tests share one working folder of
 * configurations, input, output and tiles and one jobs.xml, set up once before the first test.
 * submit drives submitJob's file chooser from the event thread, submitNpr turns its reply into the
 * stored Job, and waitForEnd polls updateStatus until that job leaves RUNNING. Tests that store a
 * job with ID 0 delete it again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Task's jobs against the stand-in host of stubs/host, called as the Gui calls them. Runs under
 * Xvfb, since submitJob asks for the configuration in a JFileChooser.
 */
public class TaskTest
{
    /**
     * System properties override the host and login, defaulting to localhost and vpac/vpac.
     */
    static String host = System.getProperty("host", "localhost");
    static String user = System.getProperty("user", "vpac");
    static String password = System.getProperty("password", "vpac");

    /**
     * JUnit makes a new test instance per method, so each test gets its own Task.
     */
    Task task = new Task(host, user, password);

    @BeforeClass
    public static void workFolder() throws Exception
    {
        // Runs once for the class; with the file gone, stored sees only jobs from this run.
        new File("jobs.xml").delete();
        new File("configurations").mkdir();
        new File("input").mkdir();
        new File("output").mkdir();
        new File("tiles/set1").mkdirs();
        // A 4x4 PNG gives each upload a real image file.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", new File("input/cat.png"));
        ImageIO.write(image, "png", new File("tiles/set1/a.png"));
        ImageIO.write(image, "png", new File("tiles/set1/b.png"));
        // a folder among the tiles can't be sent
        new File("tiles/set2/d").mkdirs();
        // set2 holds three images beside the folder d.
        for(String name : new String[] { "a.png", "b.png", "c.png" })
            ImageIO.write(image, "png", new File("tiles/set2/" + name));
    }

    @Test
    public void login()
    {
        // null means logged in; a wrong password or an address with no listener both return error
        // text.
        assertNull(task.login());
        assertNotNull(new Task(host, user, "wrong").login());
        // nothing listens there
        assertNotNull(new Task("127.0.0.2", user, password).login());
    }

    @Test
    public void submitNpr() throws Exception
    {
        // Bad or empty configurations get this fixed text, as does one whose first line lacks "#
        // type ".
        assertEquals("This is not a configuration file.", submit("bad.txt", "# type other.txt\ntargetFilename cat\n"));
        assertEquals("This is not a configuration file.", submit("empty.txt", ""));
        assertEquals("This is not a configuration file.", submit("one.txt", "Painter.txt\ntargetFilename cat\n"));
        // A missing target image gives a reply that starts with a space.
        assertEquals(" couldn't find dog in the input directory.", submit("dog.txt", "# type Painter.txt\ntargetFilename dog\n"));

        // Removing the files first means the ls below proves this submit uploaded them.
        host("rm -f npr/input/cat.png npr/configurations/cat.txt");
        Job job = submitNpr(2);
        // hostCommand trims the output, so the two paths come back on two lines in ls order.
        assertEquals("npr/configurations/cat.txt\nnpr/input/cat.png", host("ls npr/configurations/cat.txt npr/input/cat.png"));
        assertEquals(job.getID() + "_cat", job.getFolder());
        assertEquals(2, job.getGeneration());
        assertEquals(Job.RUNNING, job.getStatus());
        // stat -c %a prints the octal mode of runme.sh.
        assertEquals("755", host("stat -c %a npr/runme.sh"));
        // only the asking session is left open at the host
        Thread.sleep(500);
        assertEquals("1", host("pgrep -c -u vpac sshd"));
    }

    @Test
    public void submitMosaic() throws Exception
    {
        String reply = submit("mosaic.txt", "# type mosaic_conf.txt\nnumGen 1\ntargetFilename cat\ntileDirectoryname set1/\n");
        // A successful reply starts with the job ID and a dot, such as "12.".
        assertTrue(reply, reply.matches("\\d+\\..+"));
        assertEquals("a.png\nb.png", host("ls mosaic/tiles/set1"));

        reply = submit("mosaic.txt", "# type mosaic_conf.txt\nnumGen 1\ntargetFilename cat\ntileDirectoryname set2/\n");
        // The folder d in set2 makes this submit fail.
        assertTrue(reply, !reply.matches("\\d+\\..+"));
    }

    @Test
    public void refresh() throws Exception
    {
        Job job = submitNpr(5);
        ArrayList<Job> jobList = new ArrayList<Job>();
        jobList.add(job);
        // Empty strings rather than nulls, so matches works before the first update.
        String rows[][] = { { "", "", "", "", "" } };
        // Matches "Currently running at VPAC (40%)"; 0% or an empty status does not match.
        String running = "Currently running at VPAC \\([1-9]\\d*%\\)";
        // At most 20 polls of 300 ms, about six seconds.
        for(int i=0; i<20 && !rows[0][XMLTool.STATUS].matches(running); i++)
        {
            Thread.sleep(300);
            task.updateStatus(jobList, rows);
        }
        assertTrue(rows[0][XMLTool.STATUS], rows[0][XMLTool.STATUS].matches(running));

        assertEquals(Job.S_FINISHED_NOT_COPIED, waitForEnd(job)[XMLTool.STATUS]);
        // updateStatus also writes the new status to jobs.xml, where stored reads it.
        assertEquals(Job.FINISHED_NOT_COPIED, stored(job.getID()).getStatus());
    }

    @Test
    public void cancel() throws Exception
    {
        // Thirty generations keep the job running while it is cancelled.
        Job job = submitNpr(30);
        assertNull(task.cancelJob(job));
        assertEquals(Job.CANCELED, stored(job.getID()).getStatus());
        assertTrue(host("/usr/local/bin/qstat " + job.getID()).contains("Unknown Job"));

        // Only the in-memory Job is changed; cancelJob refuses it from this status alone.
        job.setStatus(Job.FINISHED_NOT_COPIED);
        assertEquals(" has already finished.", task.cancelJob(job));
    }

    @Test
    public void copyOutput() throws Exception
    {
        Job job = submitNpr(2);
        assertEquals(" is still running", task.copy2local(job));
        // a failed download leaves the job not copied
        Job none = new Job(0, "0_none", 1);
        none.setStatus(Job.FINISHED_NOT_COPIED);
        XMLTool.insert(none);
        assertNotNull(task.copy2local(none));
        assertEquals(Job.FINISHED_NOT_COPIED, stored(0).getStatus());
        // Removed so later tests can store their own job 0.
        XMLTool.delete("0");

        waitForEnd(job);
        assertNull(task.copy2local(job));
        assertTrue(new File("output/" + job.getFolder() + "/run-log.txt").isFile());
        assertTrue(new File("output/" + job.getFolder() + "/cat.png").isFile());
        assertEquals(Job.FINISHED_COPIED, stored(job.getID()).getStatus());
    }

    @Test
    public void peek() throws Exception
    {
        Job job = submitNpr(2);
        assertEquals(" not yet started at VPAC", task.peek(new Job(0, "0_none", 1)));

        waitForEnd(job);
        String path = task.peek(job);
        // The image of the last generation, padded to four digits: generation 2 gives
        // png/0002.png.
        assertEquals(new File("output/" + job.getFolder() + "/png/0002.png").getAbsolutePath(), path);
        assertTrue(new File(path).isFile());
    }

    @Test
    public void delete() throws Exception
    {
        Job job = submitNpr(1);
        waitForEnd(job);
        assertNull(task.deleteJob(job));
        // hostCommand returns stderr too, so ls's error text shows the folder is gone.
        assertTrue(host("ls npr/output/" + job.getFolder()).contains("No such file"));
        assertTrue(host("ls NPRVC.o" + job.getID()).contains("No such file"));
        assertNull(stored(job.getID()));
    }

    @Test
    public void comment()
    {
        XMLTool.insert(new Job(0, "0_none", 1));
        // stored rereads the job from the file, so the check sees what changeJobComment saved.
        task.changeJobComment(stored(0), "blue sky");
        assertEquals("blue sky", stored(0).getComment());
        XMLTool.delete("0");
    }

    /**
     * Writes configurations/name and submits it, answering submitJob's file chooser with it.
     */
    String submit(final String name, String text) throws Exception
    {
        // The chooser is then given this file's name.
        FileWriter out = new FileWriter("configurations/" + name);
        out.write(text);
        out.close();

        // submitJob runs on the event thread, as from the Gui's button, and the answer runs inside
        // the chooser's modal loop
        FutureTask<String> reply = new FutureTask<String>(new Callable<String>()
        {
            public String call()
            {
                return task.submitJob();
            }
        });
        // submitJob blocks in the chooser's modal loop; that loop runs the invokeAndWait task
        // queued after it.
        SwingUtilities.invokeLater(reply);
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                for(Window window : Window.getWindows())
                {
                    if(window instanceof JDialog && window.isShowing())
                    {
                        // The chooser is the dialog's first content component.
                        JFileChooser chooser = (JFileChooser) ((JDialog) window).getContentPane().getComponent(0);
                        chooser.setSelectedFile(new File(name));
                        // Closing the chooser lets submitJob carry on; reply.get then waits up to
                        // 60 s and throws on timeout.
                        chooser.approveSelection();
                    }
                }
            }
        });
        return reply.get(60, TimeUnit.SECONDS);
    }

    Job submitNpr(int numGen) throws Exception
    {
        String reply = submit("cat.txt", "# type Painter.txt\nnumGen " + numGen + "\ntargetFilename cat\n");
        // Takes the text before the first dot as the ID: "12. ..." gives 12, then reads job 12
        // back from jobs.xml.
        return stored(Job.str2int(reply.substring(0, reply.indexOf("."))));
    }

    /**
     * Refreshes, as the Gui does, until the job no longer runs at the host. Returns its row.
     */
    String[] waitForEnd(Job job) throws Exception
    {
        ArrayList<Job> jobList = new ArrayList<Job>();
        jobList.add(job);
        // Rows of nulls that updateStatus fills.
        String rows[][] = new String[1][5];
        // Up to 60 polls of 300 ms, about 18 s; it ends sooner only when updateStatus changes the
        // Job object's own status.
        for(int i=0; i<60 && job.getStatus() == Job.RUNNING; i++)
        {
            Thread.sleep(300);
            task.updateStatus(jobList, rows);
        }
        return rows[0];
    }

    static Job stored(int ID)
    {
        for(Job job : XMLTool.getJobList())
            if(job.getID() == ID)
                return job;
        // null when no stored job has this ID.
        return null;
    }

    static String host(String command)
    {
        ConnectHost con = new ConnectHost(host, user, password);
        // A failed login is not checked here; hostCommand then returns error text.
        con.openConnection();
        String reply = con.hostCommand(command);
        con.closeConnection();
        return reply;
    }
}
