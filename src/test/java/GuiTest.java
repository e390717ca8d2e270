/*
 * Writes a jobs.xml of two jobs through XMLTool, builds the window on it and checks the table
 * cells that reload filled. It then clicks Delete with no row selected and checks that the window
 * only asks for a selection and leaves jobs.xml byte for byte as it was.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Paths;

import javax.swing.JButton;

import org.junit.Test;

/**
 * The main window under Xvfb, on a jobs.xml of two jobs.
 */
public class GuiTest
{
    @Test
    public void showsStoredJobsAndNeedsASelection() throws Exception
    {
        // Starts from no file, so the table holds only the two jobs inserted here.
        new File("jobs.xml").delete();
        XMLTool.insert(new Job(1, "1_cat", 5));
        Job done = new Job(2, "2_dog", 3);
        done.setStatus(Job.FINISHED_COPIED);
        XMLTool.insert(done);
        // Snapshot of the file, compared after the click.
        byte stored[] = java.nio.file.Files.readAllBytes(Paths.get("jobs.xml"));

        Gui gui = new Gui(new Task("localhost", "vpac", "vpac"));
        assertEquals(2, gui.table.getRowCount());
        assertEquals("1", gui.table.getValueAt(0, 0));
        // The status column shows getStatusMessage text, not the number stored in the file.
        assertEquals(Job.S_RUNNING, gui.table.getValueAt(0, XMLTool.STATUS));
        // Column 3 is Folder.
        assertEquals("2_dog", gui.table.getValueAt(1, 3));
        assertEquals(Job.S_FINISHED_COPIED, gui.table.getValueAt(1, XMLTool.STATUS));

        button(gui.getContentPane(), "Delete").doClick();
        assertEquals("Please select a job first.", gui.message.getText());
        // Without a selection, actionPerformed returns before any Task call and before reload.
        assertEquals(new String(stored), new String(java.nio.file.Files.readAllBytes(Paths.get("jobs.xml"))));
        gui.dispose();
    }

    static JButton button(Container container, String text)
    {
        for(Component component : container.getComponents())
        {
            if(component instanceof JButton && ((JButton) component).getText().equals(text))
                return (JButton) component;
            // Depth-first search of nested panels; the button panel sits inside the content pane.
            JButton button = (component instanceof Container) ? button((Container) component, text) : null;
            if(button != null)
                return button;
        }
        return null;
    }
}
