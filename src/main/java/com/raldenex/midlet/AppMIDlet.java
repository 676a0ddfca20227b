/*
 * Starts the application: on first activation it asks the push registry for SMS connections with
 * input waiting, starts a listener thread for each, and shows a main canvas told whether any were
 * found. The same first-start sequence runs from startApp, from the one-argument
 * onDataTransferComplete and from onError with a state, and the shared firstStart flag lets only
 * the first of these build and show the canvas. Either onException overload ends the MIDlet.
 */
package com.raldenex.midlet;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.CellInfo;
import unnamed.Location2;
import unnamed.MainCanvas;
import unnamed.ServiceListener;

public class AppMIDlet extends MIDlet implements ServiceListener{

	private Display display;
	private MainCanvas mainCanvas;
	/**
	 * Cleared by whichever of the three start paths runs first, so a later startApp, such as on
	 * resume after pauseApp, keeps the existing canvas.
	 */
	private boolean firstStart=true;
	private static AppMIDlet instance;
	public String pushedData;
	private int subState = 0;
	public AppMIDlet(){
		display= Display.getDisplay(this);
		instance = this;//starting midlet instance
	}
	
	public AppMIDlet getInstance() {
		return instance;
	}
	
	public void destroyApp(boolean arg0) {
		notifyDestroyed();
		
	}

	public void pauseApp() {
		
	}

	public void startApp() {
		if(firstStart)
		{
			firstStart=false;
			if(startSmsListeners())
				mainCanvas = new MainCanvas(this,true);
			else
				mainCanvas = new MainCanvas(this,false);
			display.setCurrent(mainCanvas);	
		}
	}
	
	/**
	 * Passing true to listConnections asks only for registered connections with input waiting; a
	 * null or empty array returns false and makes no listener.
	 */
	private boolean startSmsListeners() {
		String[] smsConnections;
		boolean smsStarted=false;
		//populating smslisteners
		if((smsConnections=PushRegistry.listConnections(true))!=null && smsConnections.length>0)
		{
			smsStarted=true;
			for (int i = 0; i < smsConnections.length; i++) {
				// Each listener starts its own thread in its constructor, so the object need not
				// be kept here.
				new SmsListener(this,smsConnections[i]);
			}
		}
		
		return smsStarted;
	}

	public Display getDisplay(){
		return display;		
	}
	public void setSubState(int state){
	}
	public void onDataTransferComplete(byte[] data) {
		if(firstStart)
		{
			firstStart=false;
			if(startSmsListeners())
				mainCanvas = new MainCanvas(this,true);
			else
				mainCanvas = new MainCanvas(this,false);
			display.setCurrent(mainCanvas);
		}
	}

	public void onDataRecievedForFirstTime(byte[] data, int size,int transferStatus) {
		
	}

	public void onDataTransferComplete(byte[] data, int size,int receivedSize) {
		
	}

	public void onError(String errorMessage) {
		
	}

	public void onException(String errorMessage,int errorCode) {
		this.notifyDestroyed();
	}

	public void onException(Exception ex) {
		this.notifyDestroyed();
	}

	public void onAnimationComplete() {
		
	}

	public void locationUpdate(Location2 location2) {
		
		
	}
	public void onLocationException(String message, int exceptionCode) {
		
	}

	public void stopTimer() {
		
	}

	public void stopAnimation() {
		
	}
	public void onError(String errorMessage, int state) {
		if(firstStart)
		{
			firstStart=false;
			if(startSmsListeners())
				mainCanvas = new MainCanvas(this,true);
			else
				mainCanvas = new MainCanvas(this,false);
			display.setCurrent(mainCanvas);
		}
	}

	public void onCellIdUpdate(CellInfo cellInfo) {
		
	}

	public Canvas getCanvas() {
		return mainCanvas;
	}
}
