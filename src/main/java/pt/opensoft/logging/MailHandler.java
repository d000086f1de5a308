/*
 * Sends every published log record by email, filling a template with placeholder values built by
 * getContext and mailing it to one fixed address through the configured SMTP server. Failures are
 * reported on the default logger and are not passed back to the caller.
 */
package pt.opensoft.logging;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import pt.opensoft.mail.EmailUtil;
import pt.opensoft.mail.Template;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.StringUtil;

public class MailHandler extends Handler{

	protected Template _template;
	protected String _smtpServer;
	protected String _toEmail;

	public MailHandler(Template template,String smtpServer, String toEmail) 
	{
		_template = template;
		_smtpServer = smtpServer;
		_toEmail = toEmail;
	}

	public void publish(Level level, DateTime date, long millis, Stack stack,
			Object msg, Throwable thrown) {
		try{
			// Any exception thrown while building the context or sending is caught here. It is
			// logged at DEBUG on the default logger, so publish does not throw.
			EmailUtil.sendEmailWithTemplate(_smtpServer, _toEmail, _template, this.getContext(level,date,millis,stack,msg,thrown), Logger.getDefault());
		}catch (Exception e) {
			Logger.getDefault().debug("Ocorreu um erro no envio do mail de log:" + e);			
		}
	}


	/**
	 * The keys are the literal placeholder tokens the template is filled with. A missing value
	 * becomes the text N\A. INFO holds the Stack object itself, not a string. IP_ADDR is filled
	 * with the local host name.
	 */
	protected Map getContext(Level level,DateTime date, long millis, Stack stack,
			Object msg, Throwable thrown){
		Map context = new HashMap();
		context.put("${LEVEL}$", level.getName());
		context.put("${DATE}$", date.format());
		context.put("${MSG}$", msg != null ? msg.toString() : "N\\A");
		if (stack!=null) context.put("${INFO}$", stack);
			else context.put("${INFO}$", "N\\A");
		
		if (thrown!=null)
				context.put("${STACK_TRACE}$", StringUtil.toString(thrown));
				else context.put("${STACK_TRACE}$", "N\\A");

		try{
			context.put("${IP_ADDR}$", InetAddress.getLocalHost().getHostName());
		}catch (UnknownHostException e) {
			context.put("${IP_ADDR}$", "N\\A");
		}
				
		return context;
	}
}
