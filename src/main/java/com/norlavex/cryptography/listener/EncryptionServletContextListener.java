/*
 * Prints one console line when the servlet context starts and one when it is destroyed. It keeps
 * no state and does no other work, so the application lifecycle depends on nothing here.
 */
package com.norlavex.cryptography.listener;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/** 
 * @ClassName:   EncryptionServletContextListener
 * @Description: Servlet Context Listener
 */
public class EncryptionServletContextListener implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent event) {
		System.out.println("EncryptionServletContextListener contextInitialized Success!");
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		System.out.println("EncryptionServletContextListener contextDestroyed Success!");
	}

}
