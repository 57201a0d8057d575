/*
 * Receives JMS messages, passes each text payload to a credit card process proxy and sends the
 * returned text to an outbound queue, timing every forwarded message. The proxy is built per bean
 * instance in ejbCreate, before onMessage can use it. The JMS connection, session, sender and
 * reusable TextMessage are static and built once by getContext, under the class lock. The timing
 * statistics are static too, so all instances in the JVM add to the same totals until a "done"
 * payload logs and resets them.
 */
package com.acme.intg;

import com.acme.client.CreditCardProcess;
import com.acme.exception.AcmeException;
import com.acme.logging.AppLogger;
import com.acme.util.Parameters;
import com.bea.data.RawData;
import com.bea.wli.bpm.proxy.JpdProxy;
import com.bea.wli.bpm.proxy.JpdProxyException;
import com.bea.wli.bpm.proxy.JpdProxySession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import weblogic.ejb.GenericMessageDrivenBean;

/*
  Receives text messages, passes each payload to the CreditCardProcess
  through its JPD proxy, sends the returned data to the outbound queue
  and records benchmark statistics. A "done" message prints the
  statistics and resets them.
 */
public class InboundMessageHandlerBean extends GenericMessageDrivenBean 
                                              implements MessageDrivenBean, MessageListener {
    // proxy for the CreditCardProcess, one per bean instance
    public CreditCardProcess creditCardProcess;

    /**
     * Holds the text of the last failure, which is also the message of the exception thrown for
     * it.
     */
    private String errorMessage;

    private static AppLogger logger = new AppLogger("InboundMessageHandlerBean");

    private static InitialContext initContext = null;
    /**
     * Durations are in milliseconds; min starts at 10000 so that any shorter first timing replaces
     * it, and a "done" message restores that starting value.
     */
    private static long max = 0, min = 10000, cuml = 0;
    /**
     * Elapsed milliseconds of this instance's last timed message, written by logBenchmark and then
     * read by updateStat.
     */
    private long curr;
    private static int total = 0;
    /**
     * Static, so it is shared by all instances; onMessage reads it to skip timing for the "done"
     * message itself.
     */
    private static boolean done = false;
    /**
     * pStartTime is taken from the first message after a reset, and pEndTime from the end of each
     * timed message; printResults uses the span between them.
     */
    private static Date pStartTime, pEndTime;
    // per bean instance, as a SimpleDateFormat is not thread-safe
    private SimpleDateFormat timestampFormat = 
        new SimpleDateFormat (Parameters.getSProperty("benchmark.time.format"));
    private SimpleDateFormat minuteFormat = 
        new SimpleDateFormat (Parameters.getSProperty("benchmark.minute.format"));

    public static final String DEFAULT_JNDI_FACTORY = "weblogic.jndi.WLInitialContextFactory";
    public static final String DEFAULT_JMS_CONNECTION_FACTORY = "weblogic.jws.jms.QueueConnectionFactory";
    public static final String OUTBOUND_QUEUE = "CCOutboundQueue";

    /**
     * Shared by every send and filled only by getContext; txtMessage is refilled for each reply
     * rather than created anew.
     */
    private static QueueConnectionFactory  qConnectionFactory;
    private static QueueConnection         qConnection;
    private static QueueSession            qSession;
    private static Queue                   queue;
    private static QueueSender             qSender;
    private static TextMessage             txtMessage;

    static {
        // Sets up JMS at class load; a failure here is swallowed, and processTextMessage retries
        // the setup while initContext is still null.
        try {
            getContext ();
        } catch (Exception e) {}
    }

    /**
     * A JpdProxyException from building the proxy becomes a CreateException, so the container does
     * not get an instance without a proxy.
     */
    public void ejbCreate() throws CreateException {
        try {
            logger.info("InboundMessageHandlerBean.processTextMessage - Calling JPD Proxy factory");
            creditCardProcess = getProxy();
            
            // the process conversation ID is set explicitly, one for each bean instance
            ((JpdProxySession)creditCardProcess).setConversationID(UUID.randomUUID().toString());
        } catch (JpdProxyException jpe) {
            logger.error("InboundMessageHandlerBean.processTextMessage - Failed calling JPD");
            errorMessage = "Failed calling the CreditCardProcess: an error occured in the process definition";
            logger.error(errorMessage + jpe.toString());
            throw new CreateException(errorMessage);
        }
    }

    public void ejbRemove() {
        try {
            errorMessage=null;
        } catch (Exception e) {}
    }

    /**
     * Only a message that completes normally is timed; a non-text message or any exception from
     * processing is logged and the method returns without rethrowing. pStartTime is still set by a
     * failed first message.
     */
    public void onMessage(Message message) { 
        Date startTime = new Date ();
        if (pStartTime == null)
            pStartTime = startTime;
        logger.info( "\n\n*******************************************" );
        logger.info( "InboundMessageHandlerBean.onMessage - Begin" );

        TextMessage requestMessage = null;
        // Cleared for each message, so only a "done" payload in this call skips the timing block
        // below.
        done = false;
        
        try {
            if(message instanceof TextMessage) {
                requestMessage = (TextMessage) message;
            } else {
                //exit this method prematurely if(e.g. bad message type)
                logger.error( "InboundMessageHandlerBean.onMessage - Invalid JMS message type:\n" + message.toString());
                return;
            }
            processTextMessage(requestMessage);
        } catch (Exception e) {
            //log the failure and return gracefully if called above threw exception
            logger.error("InboundMessageHandlerBean.onMessage - Message not processed: " + e);
            return;
        }

        if (!done) {
            Date endTime = new Date ();
            pEndTime = endTime;
            logBenchmark (startTime, endTime);
        }

        logger.info( "InboundMessageHandlerBean.onMessage - End" );
        logger.info( "\n\n-----------------------------------------" );
    }


    /**
     * Throws AcmeException for unreadable or blank text and for any failure in the process call or
     * the send. A "done" payload, in any letter case, prints and resets the statistics and is not
     * forwarded.
     */
    private void processTextMessage(TextMessage message) throws AcmeException {
        logger.info("InboundMessageHandlerBean.processTextMessage - Begin");
        String request = null;
        
        try {
            request = message.getText();
        } catch (JMSException je) {
            errorMessage = "Failed to extract required data from the inbound message";
            logger.error(errorMessage);
            throw new AcmeException(errorMessage);
        }

        if (isBlankString(request)) {
            errorMessage = "No data or payload found in the inbound message";
            logger.error(errorMessage);
            throw new AcmeException(errorMessage);
        }
        
        if (request.equalsIgnoreCase ("done")) {
            done = true;
            printResults ();
            // reset all statistics
            pStartTime = null;
            pEndTime = null;
            min = 10000;
            // Assignment runs right to left, so total, cuml and max all become 0.
            max = cuml = total = 0;
            done = true;
            return;
        }

        try {
            logger.info("InboundMessageHandlerBean.processTextMessage - Calling JPD");
            // Wraps the request string as RawData for the proxy call; the reply is turned back
            // into a string for the outbound TextMessage.
            RawData rawData =  RawData.Factory.newInstance(request);
            RawData outRawData = creditCardProcess.clientRequestwithReturn(rawData);
            String outString = outRawData.stringValue();
            try {
                // The lazy setup covers a failed static initializer or an earlier failed attempt;
                // an exception from it or from the send becomes an AcmeException carrying only the
                // cause's message.
                if (initContext == null)
                    getContext ();
                // Every send reuses the one shared session and TextMessage, so the text is set and
                // sent under the class lock, one reply at a time.
                synchronized (InboundMessageHandlerBean.class) {
                    txtMessage.setText (outString);
                    qSender.send (txtMessage);
                }
                logger.info("Sent message to outbound queue.");

            } catch (Exception ne) {
                logger.error("InboundMessageHandlerBean.processTextMessage - EJB Context Error");
                throw new AcmeException (ne.getMessage());
            }
            
            logger.info("InboundMessageHandlerBean.processTextMessage - JPD Returned");
        } catch (JpdProxyException jpe) {
            logger.error("InboundMessageHandlerBean.processTextMessage - Failed calling JPD");
            errorMessage = "Failed calling the CreditCardProcess: an error occured in the process definition";
            logger.error(errorMessage + jpe.toString());
            throw new  AcmeException(errorMessage);
        }

        logger.info("InboundMessageHandlerBean.processTextMessage - End");
    }

    /**
     * Returns the same proxy object each time: it is created on the first call, and on later calls
     * the session is reset instead.
     */
    private CreditCardProcess getProxy() throws JpdProxyException {
        //creates the proxy once and resets it on later calls
        if (creditCardProcess == null) {
            creditCardProcess = (CreditCardProcess) 
                JpdProxy.create(CreditCardProcess.class, CreditCardProcess.SERVICE_URI);
        } else {
            ((JpdProxySession)creditCardProcess).reset();
        }
        
        return creditCardProcess;
    }

    /**
     * Only null or the empty string count as blank, so a payload of spaces is forwarded.
     */
    private boolean isBlankString(String aString) {
        return aString==null || aString.equals("");
    }

    private void printResults () {
        // Milliseconds are divided by 1000 to print seconds, so a min of 120 prints 0.12; Avg
        // divides the summed milliseconds by the count, so 3 messages totalling 900 ms give 0.3.
        logger.debug ("Min: " + min/1000.0f + " Max: " + max/1000.0f + " Total: " + total +
                      " Avg: " + (float) cuml/total/1000.0f);
        // Messages per second over the window from the first to the last timed message. For
        // example, 50 messages in a 5000 ms window give 1000 / 5000 * 50 = 10.
        // No end time when no message was timed since the last reset.
        if (pEndTime != null)
            logger.debug ("TPS: " + 1000.0f / (pEndTime.getTime() - pStartTime.getTime()) * total);
    }

    /**
     * Formats the start, end and elapsed time, then adds the elapsed time to the shared statistics
     * through updateStat.
     */
    private void logBenchmark (Date startTime, Date endTime) {
        logger.info("InboundMessageHandlerBean.logBenchmark - Begin");
        // The elapsed milliseconds are wrapped in a Date so that the configured minute format can
        // render them.
        Date delta = new Date (endTime.getTime() - startTime.getTime());
        curr = delta.getTime();
        StringBuffer messageBuffer = new StringBuffer();
        messageBuffer.append("\n*** Benchmark results:");
        messageBuffer.append(" Start = " + timestampFormat.format(startTime));
        messageBuffer.append(" End = " + timestampFormat.format(endTime));
        messageBuffer.append(" Elapsed = " + minuteFormat.format(delta));
        messageBuffer.append(" ***");
        logger.debug (messageBuffer.toString ());
        logger.info("InboundMessageHandlerBean.logBenchmark - End");
        updateStat();
    }

    private void updateStat  () {
        // max, min, cuml and total are static, so they are updated together under the class lock.
        synchronized (InboundMessageHandlerBean.class) {
            if (curr > max)
                max = curr;
            if (curr < min)
                min = curr;
            cuml += curr;
            total++;
        }
    }
    
    /**
     * Static and synchronized, so only one thread builds the shared JMS objects, and a call after
     * a successful setup returns at once. The order matters: the factory gives the connection, the
     * connection gives the session, and the session needs the looked-up queue for the sender and
     * creates the reusable message.
     */
    private static synchronized void  getContext () throws Exception {
        if (initContext == null) {
             try {
                initContext = new InitialContext();
                
                qConnectionFactory = 
                    (QueueConnectionFactory) initContext.lookup 
                    (DEFAULT_JMS_CONNECTION_FACTORY);

                logger.debug("getConnectionFactory Successful");

                // The connection is assigned before the later steps run, so the failure path below
                // can close it if a later step throws.
                qConnection = qConnectionFactory.createQueueConnection();
                logger.debug("getConnection Successful");

                qSession = qConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
                logger.debug("getSession Successful");

                queue = (Queue) initContext.lookup(OUTBOUND_QUEUE);
                logger.debug("getQueue Successful");

                qConnection.start();
                logger.info ("Creating sender");
                qSender =  qSession.createSender(queue);
                logger.info ("Creating text message");
                txtMessage = qSession.createTextMessage();
                logger.debug("getContext Successful");
            } catch (Exception ne) {
                logger.error("getContext :" + ne.getMessage ());
                // cleared so that the next call tries the setup again, on a new connection
                initContext = null;
                try {
                    if (qConnection != null)
                        qConnection.close ();
                } catch (Exception ce) {}
                // Wrapped in EJBException so the caller gets the failure after the partial
                // connection is closed.
                throw new EJBException (ne);
            }
        }
    }

    /**
     * Delegates to PortableRemoteObject.narrow, which checks that a remote reference can be
     * treated as the given class and returns it as that type.
     */
    private Object narrow(Object ref, Class c) {
        return PortableRemoteObject.narrow(ref, c);
    }
}
