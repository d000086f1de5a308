package pt.opensoft.trx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import org.apache.commons.fileupload.DefaultFileItem;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

import pt.opensoft.http.FileUpload;
import pt.opensoft.io.FileUtil;
import pt.opensoft.msg.ValidateException;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.ZipUtil;

/**
 * Uploader class This utility method provides all the logic used to upload
 * documents
 */
public class Uploader {

  // Error codes returned if there was an error with the upload
  public static final int INEXISTENT_FILE_CODE = 5;

  /**
   * Possible Extensions
   */
  protected String possibleExtensions;

  /**
   * Parameter that specifies if a zip file upload, must be allow to be
   * automatically uncompressed after the upload. Automatic unzip feature will
   * extract from the uploaded archive the entry named like the zip file with
   * a '.xml' extension.
   * Deafult = true;
   */
  protected boolean automaticUnzip = true;

  /**
   * If true, the file will be uploaded to memory. One can use
   * 'getUploadedFileReader' to retrive the contents of the file. If false, the
   * file will be saved in 'repositoryPath'. Default = false;
   */
  protected boolean inMemory = false;

  /**
   * This will hold the up-loaded file
   */
  protected File uploadedFile = null;

  /**
   * The No HD solution
   */
  protected Reader uploadedFileReader = null;

  /**
   * This will hold the up-loaded file name
   */
  protected String originalFileName = null;

  /**
   * The FileUpload component used to upload the file
   */
  protected FileUpload uploader = null;

  /**
   * The repository path where all the uploaded files will be places. All this
   * files will be combine with a timestamp, to avoid have 2 or more files with
   * the same name
   */
  protected String repositoryPath = null;

  /**
   * Constructs a new <TT>Uploader</TT>.
   */
  public Uploader() {
    // This constructor leaves uploader and repositoryPath null. upload() reads uploader, and also
    // repositoryPath when not inMemory.
    super();
  }

  /**
   * Constructs a new <TT>Uploader</TT>.
   *
   * @param uploader The FileUpload component to be used to upload the files.
   * @param repositoryPath The repository path that should store the files.
   */
  public Uploader(FileUpload uploader, String repositoryPath) {
    this.uploader = uploader;
    this.repositoryPath = repositoryPath;
  }

  /**
   * Sets the Possible Extensions acceped
   *
   * @param possibleExtensions Possible Extensions.
   */
  public void setPossibleExtensions(String possibleExtensions) {
    // The list is lowercased once so upload() can compare it against the lowercased extension. A
    // null argument throws NullPointerException. upload() tests with indexOf, so any extension
    // that occurs anywhere within this string passes.
    this.possibleExtensions = possibleExtensions.toLowerCase();
  }

  /**
   * Sets the Parameter that specified if a zip file upload needs to be
   * uncompress automatically.
   *
   * @param automaticUnzip If true, the uploaded file is automatically unzipped.
   */
  public void setAutomaticUnzip(boolean automaticUnzip) {
    this.automaticUnzip = automaticUnzip;
  }

  /**
   * Sets the Parameter that specifies if the file will be uploaded directly to
   * memory - No HD.
   *
   * @param inMemory If true, the uploaded files is stored in memory. Default is false.
   */
  public void setInMemory(boolean inMemory) {
    this.inMemory = inMemory;
  }

  /**
   * Uploads a file.
   * @throws Exception
   */
  public void upload() throws Exception {
    // Get the file from the multipart
    FileItem uploadedFile = (DefaultFileItem) uploader.getFileList().get(0);

    uploadedFile.getSize();

    // The finally block deletes the uploaded item's data whatever the outcome, including every
    // validation failure below.
    try {
      String originalFileName = FileUtil.getFilename(uploadedFile.getName());
      String originalFileExt = FileUtil.getExtension(originalFileName);

      // Get the current date - used to create a unique timestamp
      String timestamp = new DateTime().format("yyyyMMddHHmmssSSS");

      // Validate that the file name is given
      if (originalFileName == null) {
        throw new ValidateException(
            "Por favor, indique o nome do ficheiro.",
            INEXISTENT_FILE_CODE);
      }

      // Validate that the file size is greater than zero
      if (uploadedFile.getSize() == 0) {
        throw new ValidateException(
            "O ficheiro " + originalFileName + " é inválido!");
      }

      // Validate that the extension is empty or null
      if (StringUtil.isEmpty(originalFileExt)) {
        throw new ValidateException(
            "A extensão " + originalFileExt + " é inválida!");
      }

      // Validate that this file extension is included in the list of possible
      // extensions
      if (possibleExtensions != null) {
        // This check is skipped entirely when no extension list was set.
        if (possibleExtensions.indexOf(originalFileExt.toLowerCase()) == -1) {
          throw new ValidateException(
              "A extensão " + originalFileExt + " é inválida!");
        }
      }

      // Validate the original file name. It must not begin with a '.' for
      // security reason
      if (originalFileName.startsWith(".")) {
        throw new ValidateException(
            "O nome do ficheiro " + originalFileName + " é inválido!");
      }

      if (!this.inMemory) {
        // If the file is to be uploaded directly to the hard drive

        // Now we know we can do this safely
        File savedFileName = new File(
            repositoryPath + "/" + originalFileName + "." + timestamp);
        // Resolving canonical paths rejects names that point outside repositoryPath. This runs
        // before anything is written. A file "a.xml" is saved as repositoryPath/a.xml.<17-digit
        // timestamp>, so uploads of the same name within one millisecond map to the same path.
        if (!isInsideFolder(savedFileName, repositoryPath)) {
          throw new ValidateException(
              "O nome do ficheiro " + originalFileName + " é inválido!");
        }

        // For "decl.zip", only the archive entry "decl.xml" is extracted, and it is saved as
        // decl.xml.<timestamp>. The zip itself is not kept.
        if (this.automaticUnzip && originalFileExt.equalsIgnoreCase("zip")) {
          try {
            // Extract the xml from the zip file
            String expectedXmlFile = StringUtil.replaceIgnoreCase(
                originalFileName, ".zip", ".xml");
            savedFileName = new File(
                repositoryPath + "/" + expectedXmlFile + "." + timestamp);
            // The derived .xml name differs from the checked one, so it is checked again.
            if (!isInsideFolder(savedFileName, repositoryPath)) {
              throw new ValidateException(
                  "O nome do ficheiro " + originalFileName + " é inválido!");
            }
            OutputStream out = new FileOutputStream(savedFileName);
            try {
              ZipUtil.getContentFromZip(
                  uploadedFile.getInputStream(), out, expectedXmlFile);
            } finally {
              // Closing in finally releases the file handle even when extraction fails.
              out.close();
            }
          } catch (IOException e) {
            // Print the error
            e.printStackTrace();
            // Any IOException in this block, including one from resolving the canonical path, is
            // reported as an invalid ZIP format.
            throw new ValidateException("Formato do ficheiro ZIP inválido");
          }
        } else {
          // Save the file - try this trick to write the file to disk in case of
          // an error. For example, if there are no permissions to write in the
          // disk.
          try {
            // Only FileUploadException is turned into a ValidateException. Other exceptions from
            // write propagate unchanged.
            uploadedFile.write(savedFileName);
          } catch (FileUploadException ex) {
            throw new ValidateException(
                "Ocorreu um erro na escrita do ficheiro para disco.");
          }
        }

        // Set the file tot the local variables
        setOriginalFileName(originalFileName);
        // In the zip case this is the extracted .xml file, while originalFileName keeps the .zip
        // name.
        setUploadedFile(savedFileName);
      } else {
        // This is for the No HD solution
        this.uploadedFileReader =
            new InputStreamReader(uploadedFile.getInputStream());

        // The reader above decodes with the platform default charset.
        setOriginalFileName(originalFileName);
        // This File is built from the bare name and is not under repositoryPath. Nothing is
        // written to disk, and the content is reachable only through getUploadedFileReader.
        setUploadedFile(new File(originalFileName));
      }
    } finally {
      uploadedFile.delete();
    }
  }

  /**
   * Checks that the given file resolves to a location inside the folder.
   */
  private static boolean isInsideFolder(File file, String folder)
      throws IOException {
    // The trailing separator keeps a sibling such as "/data/up2" from passing as inside
    // "/data/up".
    String base = new File(folder + "/").getCanonicalPath();
    if (!base.endsWith(File.separator)) {
      base = base + File.separator;
    }
    return file.getCanonicalPath().startsWith(base);
  }

  /**
   * Sets the 'uploadedFile' field.
   */
  private void setUploadedFile(File uploadedFile) {
    this.uploadedFile = uploadedFile;
  }

  /**
   * Sets the 'originalFileName' field.
   */
  private void setOriginalFileName(String originalFileName) {
    this.originalFileName = originalFileName;
  }

  /**
   * Gets the UploadedFile value.
   * @return The uploadedFile.
   */
  public File getUploadedFile() {
    return this.uploadedFile;
  }

  /**
   * Gets the OriginalFileName value.
   * @return The originalFileName.
   */
  public String getOriginalFileName() {
    return this.originalFileName;
  }

  /**
   * Gets the UploadedFile value.
   * @return The uploadedFile reader.
   */
  public Reader getUploadedFileReader() {
    // In disk mode the reader field is never assigned, so this refuses to hand it out.
    if (!this.inMemory) {
      // The reader is only available when 'inMemory' is set
      throw new RuntimeException("If you wanto to use 'getUploadedFileReader'"
          + " you have to set 'inMemory' to true.");
    }

    return this.uploadedFileReader;
  }
}
