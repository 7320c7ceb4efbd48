/*
 * Makes threads from the default factory and names each one ScionFrontendApi; the connector
 * argument is not kept.
 */
package app.measure.service;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class ServiceThreadFactory implements ThreadFactory
{
    private final ThreadFactory defaultFactory;

    ServiceThreadFactory(ServiceConnector serviceconnector)
    {
        defaultFactory = Executors.defaultThreadFactory();
    }

    @Override
    public final Thread newThread(Runnable runnable)
    {
        Thread thread = defaultFactory.newThread(runnable);
        thread.setName("ScionFrontendApi");
        return thread;
    }
}
