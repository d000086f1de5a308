/*
 * Turns the two-resource hooks into hooks that receive URLs. Each resource is cast to UrlResource
 * and asked for the URL of its own end point: endPoint1 for the first and endPoint2 for the
 * second. The resulting pair goes to the abstract URL-based validate, process and render methods.
 */
package pt.opensoft.trx;

import java.net.URL;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.net.UrlResource;
import pt.opensoft.resource.Resource;

public abstract class DoubleURLTransaction extends DoubleResourceTransaction {

	/**
	 * Only the eight-argument constructor sets the end points; the other constructors leave both
	 * null.
	 */
	protected String endPoint1;
	protected String endPoint2;

	public DoubleURLTransaction(String name, String r1Name, String r2Name) {
		super(name, r1Name, r2Name);
	}

	public DoubleURLTransaction(String app, String name, String r1Name, String r2Name) {
		super(app, name, r1Name, r2Name);
	}

	public DoubleURLTransaction(String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout) {
		super(name, r1Name, r1Timeout, r2Name, r2Timeout);
	}

	public DoubleURLTransaction(String app, String name, String r1Name, long r1Timeout, String endPoint1, String r2Name, long r2Timeout, String endPoint2) {
		super(app, name, r1Name, r1Timeout, r2Name, r2Timeout);
		this.endPoint1 = endPoint1;
		this.endPoint2 = endPoint2;
	}

	protected abstract Response process(URL url1, URL url2, Request request) throws Exception;

	protected Response process(Resource r1, Resource r2, Request request) throws Exception {
		// A missing resource yields a null URL only in its own slot; for example, r2 null passes
		// (url1, null).
		URL url1 = r1 != null ? ((UrlResource) r1).getUrl(endPoint1) : null;
		URL url2 = r2 != null ? ((UrlResource) r2).getUrl(endPoint2) : null;
		return process(url1, url2, request);
	}
	
	protected abstract InvalidRequest validate(URL url1, URL url2, Request request) throws Exception;

	protected InvalidRequest validate(Resource r1, Resource r2, Request request) throws Exception {
		// The same conversion runs again in each hook, so getUrl is called once per hook for each
		// present resource.
		URL url1 = r1 != null ? ((UrlResource) r1).getUrl(endPoint1) : null;
		URL url2 = r2 != null ? ((UrlResource) r2).getUrl(endPoint2) : null;
		return validate(url1, url2, request);
	}

	protected abstract Response render(URL url1, URL url2, Request request, InvalidRequest invalid) throws Exception;

	protected Response render(Resource r1, Resource r2, Request request, InvalidRequest invalid) throws Exception {
		URL url1 = r1 != null ? ((UrlResource) r1).getUrl(endPoint1) : null;
		URL url2 = r2 != null ? ((UrlResource) r2).getUrl(endPoint2) : null;
		return render(url1, url2, request, invalid);
	}
	
}
