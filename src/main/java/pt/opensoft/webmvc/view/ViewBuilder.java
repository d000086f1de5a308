package pt.opensoft.webmvc.view;

/**
 * This class builds the view ...
 */
public interface ViewBuilder {
    /**
     * Builds the final view when action is valid and no exception
     * occurred ...
     */
    void buildOk() throws Exception;

    /**
     * This is executed when the request bean is invalid ...
     */
    void buildInvalid() throws Exception;

    /**
     * Builds the final view when the exception is not null
     *
     * @param e any exception or the root cause of any reflection exception
     */
    void buildExceptionForDeveloper(Exception e) throws Exception;

    /**
     * Builds the final view shown to the user when an exception occurred.
     */
    void buildExceptionForUser(Exception e) throws Exception;
}
