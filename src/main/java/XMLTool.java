/*
 * Keeps no state between calls: each method parses jobs.xml into a DOM through load, reads or
 * edits it, and each change writes the whole document back through save. Jobs are matched by the
 * text of their ID child, compared as strings, and getJobList returns them in document order,
 * which is the order they were inserted. Comments and other text go in through setTextContent and
 * the default transformer, so characters such as < and & are escaped on writing and read back
 * unchanged.
 */
import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps the jobs in jobs.xml in the working folder, one job element each with its fields as text
 * child elements. A missing file reads as no jobs.
 */
public class XMLTool
{
    // column of the status in the job table's rows
    public static final int STATUS = 1;

    private static final String FILE = "jobs.xml";
    private static final String FIELDS[] = { "ID", "status", "comment", "folder", "generation" };

    public static void insert(Job job)
    {
        Document doc = load();
        Element element = doc.createElement("job");
        // Must stay in the same order as FIELDS. The status is stored as getStatusString, not the
        // message text the table shows.
        String values[] = { job.getIDString(), job.getStatusString(), job.getComment(), job.getFolder(), job.getGenerationString() };
        for(int i=0; i<FIELDS.length; i++)
        {
            Element field = doc.createElement(FIELDS[i]);
            field.setTextContent(values[i]);
            element.appendChild(field);
        }
        doc.getDocumentElement().appendChild(element);
        save(doc);
    }

    public static void modifyContent(String ID, String field, String value)
    {
        Document doc = load();
        Element element = find(doc, ID);
        if(element == null)
            return;
        // The field must be a name from FIELDS; only the first child of that name is changed.
        element.getElementsByTagName(field).item(0).setTextContent(value);
        save(doc);
    }

    public static void delete(String ID)
    {
        Document doc = load();
        Element element = find(doc, ID);
        if(element == null)
            return;
        // Detaches the job from the root jobs element; its sibling jobs keep their order.
        element.getParentNode().removeChild(element);
        save(doc);
    }

    /**
     * All stored jobs in file order.
     */
    public static ArrayList<Job> getJobList()
    {
        ArrayList<Job> jobList = new ArrayList<Job>();
        // Every job element in document order, so a row index in the Gui's table is the same index
        // in this list.
        NodeList nodes = load().getElementsByTagName("job");
        for(int i=0; i<nodes.getLength(); i++)
        {
            Element element = (Element) nodes.item(i);
            // Reads the field texts in FIELDS order and gives them to Job as strings.
            jobList.add(new Job(text(element, "ID"), text(element, "status"), text(element, "comment"), text(element, "folder"), text(element, "generation")));
        }
        return jobList;
    }

    private static String text(Element element, String field)
    {
        return element.getElementsByTagName(field).item(0).getTextContent();
    }

    private static Element find(Document doc, String ID)
    {
        NodeList nodes = doc.getElementsByTagName("job");
        for(int i=0; i<nodes.getLength(); i++)
        {
            // Exact string match, so "07" does not find job 7. With duplicate IDs the first in
            // file order is the one changed or deleted.
            if(text((Element) nodes.item(i), "ID").equals(ID))
                return (Element) nodes.item(i);
        }
        return null;
    }

    private static Document load()
    {
        try
        {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            File file = new File(FILE);
            // With no file, the empty jobs document lives only in memory; getJobList never saves,
            // so reading does not create the file.
            if(file.exists())
                return builder.parse(file);

            Document doc = builder.newDocument();
            doc.appendChild(doc.createElement("jobs"));
            return doc;
        }
        catch ( Exception e )
        {
            // A file that exists but can't be parsed stops every caller.
            throw new RuntimeException(FILE+" can't be read", e);
        }
    }

    private static void save(Document doc)
    {
        try
        {
            // Replaces the file with the whole document. On failure the stack trace is printed and
            // the caller returns normally.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(new File(FILE)));
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
}
