package com.dravanix;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.StandInServer;

/** A test class of the app on the stand-in server, which runs while the class's tests do. */
public abstract class OnStandInServer {
	protected static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}
}
