/**
 * Describes one expected input, either a file or a directory, by its folder, an associated
 * parameter name, an optional file name, an extension and whether it is required. The two toString
 * overloads join these parts into a path with a caller-supplied separator, optionally under a
 * root. The six-argument constructor and setFilename both strip one trailing slash from the name,
 * so the same name is stored alike however it is set. The five-argument constructor leaves
 * filename null.
 */
public class Files {
	//type of file to parse with a specific variable
	private String folder, parameter;
	private String filename, extension;
	private boolean isRequired, isDirectory;

    //used only when files are read using file extension
	public Files(boolean isRequired, String folder, String parameter, String extension, boolean isDirectory) {
		this.folder=folder;
		this.parameter=parameter;
		this.extension=extension;
		this.isRequired=isRequired;
		this.isDirectory=isDirectory;
		
	}

    //used when files are read using name and extension
	public Files(boolean isRequired, String folder, String parameter, String filename, String extension, boolean isDirectory) {
		this.folder=folder;
		this.parameter=parameter;
		this.filename=filename;
		this.extension=extension;
		this.isRequired=isRequired;
		this.isDirectory=isDirectory;
		// Only one trailing slash is removed, so "out//" becomes "out/"; a null filename throws
		// NullPointerException here.
		if(this.filename.endsWith("/")) {
			this.filename=this.filename.substring(0, this.filename.length()-1);
		}
	}

    /**
     * Directories omit the extension. For example, folder "data", separator "/", filename "run1"
     * and extension ".csv" give "data/run1.csv". The extension is appended as is, so it must
     * include its own dot.
     */
    public String toString(String separator) {
    	if(isDirectory){
    		return folder + separator + filename;
    	} else{
    		return folder + separator + filename + extension;
    	}
    }

    /**
     * Same as the one-argument form but with the root and a separator in front: root "home" with
     * the values above gives "home/data/run1.csv".
     */
    public String toString(String root, String separator) {
    	if(isDirectory){
    		return root + separator + folder + separator + filename;
    	} else{
    		return root + separator + folder + separator + filename + extension;
    	}
    }

    public String getFolder() {
		return folder;
	}
	public void setFolder(String folder) {
		this.folder = folder;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
		// This stripping matches the constructor's, so a name set later is stored the same way.
		if(this.filename.endsWith("/")) {
			this.filename=this.filename.substring(0, this.filename.length()-1);
		}
	}
	public boolean isRequired() {
		return isRequired;
	}
	public void setRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public void setDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}
	public String getParameter() {
		return parameter;
	}
	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
	public String getExtension() {
		return extension;
	}
	public void setExtension(String extension) {
		this.extension = extension;
	}
	
}
