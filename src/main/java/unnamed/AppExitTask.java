/*
 * Runnable that calls destroyApp(true) on the NavigationScreen's midlet and silently swallows any
 * exception thrown.
 */
package unnamed;

final class AppExitTask implements Runnable 
{ 
private final NavigationScreen app;  

AppExitTask(NavigationScreen nav)  
{  
	super();  
	this.app=nav;  
}  
public void run()  
{  
	try  
	{  
		app.app.getMidlet().destroyApp(true);  
	}  
	catch(Exception ex)  
	{  
	}  
}  
}
