/*
 * Runs one request through an action's gate chain and then its interceptor chain, wrapped around
 * the action's validation and processing. Gates run first, in list order, and the first refusal
 * records the failure on the wrapper and skips everything else. Otherwise the interceptors' before
 * hooks run in order, then the action validates and processes, and the after hooks run in reverse
 * order inside a finally block. Interceptors whose class appears in the wrapper's exclusion array
 * are skipped in both passes, and a chain can be built from the wrapper's aware-interface names.
 */
package pt.opensoft.webmvc.controller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.logging.Logger;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.util.ClassUtil;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.Actionable;
import pt.opensoft.webmvc.action.Interceptor;
import pt.opensoft.webmvc.action.InvalidRequestException;
import pt.opensoft.webmvc.action.NotAllowedException;
import pt.opensoft.webmvc.gate.Gate;
import pt.opensoft.webmvc.gate.LoginGate;
import pt.opensoft.webmvc.interceptor.BreakChainException;
import pt.opensoft.webmvc.interceptor.InterceptorException;
import pt.opensoft.webmvc.interceptor.NonFatalInterceptorException;

public class ActionController {
    
    public void invokeActionWithGatesAndInterceptors(Logger log, HttpRequest req
    						, ActionWrapper actionWrapper
    						, List<Gate> chainOfGates, List<Interceptor> chainOfInterceptors) throws Exception {

        actionWrapper.start();
        // Once set, stop ends the gate loop and also skips instantiation and every interceptor.
        boolean stop = false;
        
        // Invoke gates; a gate refuses access by throwing NotAllowedException
        for (Iterator<Gate> it=chainOfGates.iterator();it.hasNext() && !stop;) {
        	Gate gate = (Gate) it.next();
        	try {
        		gate.allows(req,actionWrapper);
        	} catch(NotAllowedException ex) {
        		// Exact class comparison, so a subclass of LoginGate does not trigger the
        		// failed-login hook.
        		if (gate.getClass().equals(LoginGate.class)) {
        			processFailedLogin(req, actionWrapper);
        		}
        		actionWrapper.failedExecution(ex);
        		actionWrapper.getLogger().warning(gate.getClass().getSimpleName()+" refused access to "+actionWrapper+" with reason "+ex.getMessage());
        		stop = true;
        	}
        }
        
        if (!stop) {
	        // The created object is only tested for Actionable here; the action run below comes
	        // from getActionInstance.
	        Object trx = actionWrapper.newInstance();
	        boolean process = true;        
	        
	        if (trx instanceof Actionable) {
	            try {
		            // Apply interceptors before execute
		            for (Interceptor interceptor : chainOfInterceptors) {
		                if (ActionController.isContained(actionWrapper.getExcludeInterceptors(),interceptor.getClass()))
		                	continue;
		                
		                try {
		                	interceptor.beforeActionExecute(req,actionWrapper);
		                } catch(BreakChainException ex) {
		                	// Stops the remaining before hooks but still lets the action run, and
		                	// the after pass still visits every non-excluded interceptor,
		                	// including those whose before hook never ran.
		                	break;
	                    } catch(NonFatalInterceptorException ex) {
	                        // Remaining before hooks still run, but validate and process are
	                        // skipped.
	                        process = false;
	                    } catch(Exception ex) {
		                    log.error("Error on interceptor " + interceptor.getClass() + " : ", ex);
		                    // The finally block still runs the after hooks, and if one of them
		                    // fails, its InterceptorException replaces this one.
		                    throw new InterceptorException(ex);
		            	}
		            }
		            
		            if (process) {
		            	try {
			                Actionable action = (Actionable) actionWrapper.getActionInstance();
			                InvalidRequest invalid = action.validate(req);
				            
				            // A non-null result from validate means process is never called.
				            if(invalid != null){
	
			                    actionWrapper.setInvalid(invalid);
				            } else {
				                try {
				                    action.process(req);
				                } catch(InvalidRequestException e) {
			                        actionWrapper.setInvalid(e.convertToInvalidRequest());
				                }
			                }
		            	} catch(Exception e) {
		            		// Action failures do not propagate; they are recorded on the wrapper
		            		// and reach the after hooks through getException.
		            		actionWrapper.failedExecution(e);
		            	}
	                }
		            
		            // Skipped when a before hook throws, since control jumps straight to the
		            // finally block.
		            actionWrapper.stop();
	            } finally {
	            	// Apply interceptors after execute, in reverse order
	            	Exception exception = null;
		            ListIterator<Interceptor> itr = chainOfInterceptors.listIterator(chainOfInterceptors.size());
		            
		            while (itr.hasPrevious()) {
		                Interceptor interceptor = (Interceptor) itr.previous();
		                
		            	if (ActionController.isContained(actionWrapper.getExcludeInterceptors(),interceptor.getClass()))
		            		continue;
		            	
			            try {
			                interceptor.afterActionExecute(req,actionWrapper, actionWrapper.getException());
			        	} catch(Exception e) {
		            		log.error("Error on interceptor " + interceptor.getClass() + " : ", e);
		                    // Later failures overwrite earlier ones, so with reverse iteration the
		                    // kept exception is from the interceptor earliest in the list; the
		                    // other after hooks still run.
		                    exception = e;
			        	}
		            }
		            if (exception!= null)
		            	throw new InterceptorException(exception);
	            }
	        
	        } else {
	            throw new RuntimeException("Don't know how to dispatch this kind of action ("+trx+"). It must implement Actionable");
	        }
        }
    }

    protected void processFailedLogin(HttpRequest req, ActionWrapper actionWrapper) {
    		
	}
    
	public static boolean isContained(Class[] excludeInterceptors, Class aClass) {
    	// A null or empty array excludes nothing.
    	if (excludeInterceptors==null || excludeInterceptors.length==0)
    		return false;
    		
    		for (int i=0;i<excludeInterceptors.length;i++)
    			if (excludeInterceptors[i].equals(aClass))
    				return true;
    		
    		return false;
    }
    
    public static List<Interceptor> getChainOfInterceptorsForAction(ActionWrapper actionWrapper) throws InstantiationException, IllegalAccessException {
        List<Interceptor> chainOfInterceptors = new ArrayList<>();
        List<String> listOfAwareInterfaces = actionWrapper.getAwareInterfaces();
        
        for (final String awareInterface : listOfAwareInterfaces) {
            // The class name is the aware-interface name plus "Interceptor", e.g. "x.FooAware"
            // gives "x.FooAwareInterceptor"; each is created through its no-arg constructor, in
            // the listed order.
            Class interceptorClass = ClassUtil.getClass(awareInterface + "Interceptor");
            chainOfInterceptors.add((Interceptor) interceptorClass.newInstance());
        }
        
        return chainOfInterceptors; 
    }    
}
