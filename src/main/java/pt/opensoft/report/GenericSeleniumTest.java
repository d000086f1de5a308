/*
 * Base for Selenium test cases: execute times a subclass's runSeleniumTest with a timer, so the
 * runner can read the elapsed time afterwards through getSeleniumTestTime.
 */
package pt.opensoft.report;

import com.thoughtworks.selenium.SeleneseTestCase;

import pt.opensoft.util.Timer;

public abstract class GenericSeleniumTest extends SeleneseTestCase {
	
	private Timer seleniumTestTimer = new Timer();
	
	public abstract String getTestDescription();
	
	public abstract void runSeleniumTest() throws Exception;
	
	public void execute() throws Exception {
		seleniumTestTimer.start();
		this.runSeleniumTest();
		seleniumTestTimer.stop();
	}
	
	public long getSeleniumTestTime() {
		return this.seleniumTestTimer.ellapsed();
	}
	
}
