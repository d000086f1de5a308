package pt.opensoft.io;

/**
 * Recurso (ficheiro, template) inexistente. É também uma ResourceNotFoundException do Velocity, para que quem
 * apanha a do Velocity apanhe esta.
 */
public class ResourceNotFoundException extends org.apache.velocity.exception.ResourceNotFoundException {

	private static final long serialVersionUID = 1L;

	/**
	 * Code that catches the Velocity exception also receives this one, with the resource name in
	 * the message.
	 */
	public ResourceNotFoundException(String resourceName) {
		super("Recurso não encontrado: " + resourceName);
	}
}
