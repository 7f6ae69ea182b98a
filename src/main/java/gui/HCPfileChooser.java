/*
 * Each instance owns one JFileChooser that opens in the working directory. Its dialogs are
 * parented to the main frame or to a given component. The constructors that take an extension
 * install that filter and remove the accept-all choice; the others keep it. openFile and saveFile
 * return the chosen File, or null if the dialog is not approved.
 */
package gui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**Wrapper around JFileChooser that filters files by extension and, when saving,
 * appends the selected filter's extension to the file name if it is missing.
*/
public final class HCPfileChooser {
	
	private JFileChooser fc;
	/**
	 * Holds only the result of the most recent dialog.
	 */
	private int retVal;
	private Component comp;
	
	public HCPfileChooser() {
		comp = GlavniFrame.getInstance();
		fc  = new JFileChooser(".");
		
		fc.setAcceptAllFileFilterUsed(true);
	}
	
	public HCPfileChooser(String  newExtension) {
		comp = GlavniFrame.getInstance();
		fc  = new JFileChooser(".");
		fc.addChoosableFileFilter(new NewFilter(newExtension));
		
		fc.setAcceptAllFileFilterUsed(false);
	}
	
	public HCPfileChooser(Component c) {
		comp = c;
		fc  = new JFileChooser(".");
		
		fc.setAcceptAllFileFilterUsed(true);
	}
	
	public HCPfileChooser(String  newExtension, Component c) {
		comp = c;
		fc  = new JFileChooser(".");
		fc.addChoosableFileFilter(new NewFilter(newExtension));
		
		fc.setAcceptAllFileFilterUsed(false);
	}
	
	public final File openFile(){
		retVal = fc.showOpenDialog(comp);
		
		if(retVal==JFileChooser.APPROVE_OPTION){
			return fc.getSelectedFile();
		}
		
		return null;
	}
	
	public final File  saveFile() {
		retVal= fc.showSaveDialog(comp);
		
		if(retVal==JFileChooser.APPROVE_OPTION){
			String pom = fc.getSelectedFile().getName();
			FileFilter  ff = fc.getFileFilter();
			
			// Any chosen filter other than accept-all is cast to NewFilter, because every filter
			// added through this class is one.
			if(ff!=fc.getAcceptAllFileFilter()){
				
				String ext = ((NewFilter)ff).exten;
				
				// The extension must be at the very end of the name. For "xls", "report.xls" has
				// ".xls" at 6, which equals 10 - 4, so the file is returned unchanged. "report"
				// has no match and becomes "report.xls".
				if(pom.indexOf('.'+ext)>=0 && pom.indexOf('.'+ext)==pom.length()-(ext.length()+1)){
					return fc.getSelectedFile();
					}
				else{
					// The new name is resolved against the chooser's current directory.
					return new File(fc.getCurrentDirectory(), pom+'.'+ext);
					}
				
				}
			else{
				return fc.getSelectedFile();
				}
			}
		
		return null;
		
	}
	
	public void addExtension(String newExtension){
		fc.addChoosableFileFilter(new NewFilter(newExtension));
		}
	
	public void setAcceptAllFileFilterUsed(boolean value){
		fc.setAcceptAllFileFilterUsed(value);
		}
	
	public void setCurrentDirectory(File dir){
		fc.setCurrentDirectory(dir);
		}
	
	public void setSelectedFile(File file){
		fc.setSelectedFile(file);
		}
	
	
	class NewFilter extends FileFilter {
		
		String exten;
		
		public NewFilter(String newExt){
			exten = newExt;
		}

		/**
		 * Directories are always accepted so the user can navigate. A file needs a dot that is
		 * neither its first nor its last character, and its suffix must match ignoring case.
		 * "Data.XLS" passes for "xls", while ".xls" and "data." do not.
		 */
		public final boolean accept(File f) {
			if(f.isDirectory()){			
				return true;
			}
			
			String s = f.getName();
			int i = s.lastIndexOf('.');
			
			if(i>0 && i<s.length()-1){
				if(s.substring(i+1).toLowerCase().equalsIgnoreCase(exten))
					return true;
				else return false;
				}
			
			return false;
		}

		public final String getDescription() {
			
			return "Accepts *." +exten+" files only.";
		}
		
	}

}
