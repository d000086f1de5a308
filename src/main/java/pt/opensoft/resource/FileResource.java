package pt.opensoft.resource;

import java.net.MalformedURLException;
import java.net.URL;

import pt.opensoft.field.Record;

/**
 * A resource for reading files from the CLASSPATH.
 * The configuration of this resource its done with one single parameter:
 *
 * path - the begining of the filename. This parameter will be used as a prefix
 *      for all file reads.
 */
public class FileResource extends SimpleResource implements Resource
{
    /**
     * Set from the "path" entry. Every lookup uses it as a prefix.
     */
    protected String spec=null;
	
    /**
     * Configures the resource according to the config object passed. This must
     * be a Record.
     */
    public void config(Object config)
    {
        Record nv=(Record)config;
        spec=nv.getString("path");
    }
    
    public URL getResource(String end) throws MalformedURLException
    {
		StringBuffer url=new StringBuffer(spec.length()+end.length());
		url.append(spec).append(end);
        // Class.getResource resolves a name without a leading "/" against this class's package,
        // and returns null when nothing is found.
        return this.getClass().getResource(url.toString());
    }
    
    public URL getResource() throws MalformedURLException
    {
        return this.getClass().getResource(spec);
    }
    
    /**
     * Nothing is held, so start, stop and recycle have no work.
     */
    public void start() throws ResourceException
    {}
    
    public void stop() throws ResourceException
    {}
    
    public void recycle() throws ResourceException
    {}
}
