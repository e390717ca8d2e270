/*
 * Builds a configuration from a local file path and a format name. The title is the path after its
 * last separator, and receiveFile is the path with every backslash turned into "/". The format
 * "mosaic_conf.txt" selects the mosaic command, folder and file list, and any other format selects
 * the npr set.
 */
import java.io.File;

public class NormalConf extends Configuration
{
	public NormalConf( String read, String format )
	{
		readFile = read;
		
		// With no separator, lastIndexOf gives -1, so substring(0) keeps the whole path as the
		// title.
		int index = read.lastIndexOf(File.separator);
		read = read.substring(index+1);
		title = read;
		
		hostSeparator = "/";
		// The regex "\\\\" matches a single backslash, so "configurations\a.txt" becomes
		// "configurations/a.txt".
		receiveFile = readFile.replaceAll("\\\\", hostSeparator);
		
        paramGen = "numGen";
        outputFolder = "output";
        peekFolder = "png";
        
        if (format.equals("mosaic_conf.txt")) {
        	removeFile = "MOSAIC.";
        	command = "submit-mosaic-job.sh";
        	hostFolder = "mosaic";
            
        	files.add(new Files(true, "input", "targetFilename", ".png", false));
        	files.add(new Files(true, "tiles", "tileDirectoryname", "", true));
        } else {
        	removeFile = "NPRVC.";
        	command = "submit-npr-job.sh";
        	hostFolder = "npr";
            
        	files.add(new Files(true, "input", "targetFilename", ".png", false));
        	files.add(new Files(false, "palettes", "palette", "Target", ".hex", false));
        	files.add(new Files(false, "decals", "customDecal", "Target", ".png", false));
        }
	}
}
