/*
 * Holds one run's settings as plain fields with getters and setters: a title, several folder and
 * file names, a generation number, a command string and its parameter. It also holds a list of
 * Files entries describing the inputs expected. The fields are protected, so subclasses or classes
 * in the same package may set them directly, bypassing the setters.
 */
import java.util.ArrayList;

public class Configuration {
	protected String title, readFile, peekFolder, outputFolder;
	/**
	 * Starts as an empty list, so getFiles returns a list rather than null until setFiles is given
	 * null.
	 */
	protected ArrayList<Files> files=new ArrayList<Files>();
	protected int generation;
	protected String paramGen, command, removeFile, hostFolder, hostSeparator, receiveFile;
	
	public String getParamGen() {
		return paramGen;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setParamGen(String paramGen) {
		this.paramGen = paramGen;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getReadFile() {
		return readFile;
	}
	public void setReadFile(String readFile) {
		this.readFile = readFile;
	}
	/**
	 * Returns the stored list itself, so callers that add or remove entries change this
	 * configuration's list.
	 */
	public ArrayList<Files> getFiles() {
		return files;
	}
	/**
	 * Stores the given list by reference without copying it.
	 */
	public void setFiles(ArrayList<Files> files) {
		this.files = files;
	}
	public String getPeekFolder() {
		return peekFolder;
	}
	public void setPeekFolder(String peekFolder) {
		this.peekFolder = peekFolder;
	}
	public String getHostFolder() {
		return hostFolder;
	}
	public void setHostFolder(String hostFolder) {
		this.hostFolder = hostFolder;
	}
	public String getHostSeparator() {
		return hostSeparator;
	}
	public void setHostSeparator(String hostSeparator) {
		this.hostSeparator = hostSeparator;
	}
	public String getOutputFolder() {
		return outputFolder;
	}
	public void setOutputFolder(String outputFolder) {
		this.outputFolder = outputFolder;
	}
	public int getGeneration() {
		return generation;
	}

	public void setGeneration(int generation) {
		this.generation = generation;
	}

	/**
	 * No setter exists for receiveFile, so it can only be assigned through the protected field.
	 */
	public String getReceiveFile() {
		return receiveFile;
	}
	
}
