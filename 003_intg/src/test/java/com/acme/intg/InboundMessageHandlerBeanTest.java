/*
 * Runs the bean against a JMS broker found through JNDI. deploy constructs the bean, calls
 * ejbCreate, registers it as the listener on the inbound queue and opens a sender and a reply
 * receiver on one shared session. Standard error goes into an in-memory buffer that each test
 * clears and then searches for the bean's log lines.
 */
package com.acme.intg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Joins the bean to the broker as the container does: the bean listens on CCInboundQueue, and
 * the replies are read from CCOutboundQueue. The broker cannot be reached when the bean's class
 * loads, so the bean's JMS setup fails once and is done again for the first reply.
 */
public class InboundMessageHandlerBeanTest {
    private static QueueConnection connection;
    private static QueueSession session;
    private static QueueSender sender;
    private static QueueReceiver replies;
    private static ByteArrayOutputStream log = new ByteArrayOutputStream();

    @BeforeClass
    public static void deploy() throws Exception {
        // Autoflush sends each println into the buffer at once, so logged() sees lines as soon as
        // they are written.
        System.setErr(new PrintStream(log, true));
        // Set only while the bean is constructed, so any lookup it makes then goes to a port
        // nothing listens on. Clearing it afterwards lets the lookups below use the default
        // settings.
        System.setProperty(Context.PROVIDER_URL, "tcp://localhost:1");
        InboundMessageHandlerBean bean = new InboundMessageHandlerBean();
        System.clearProperty(Context.PROVIDER_URL);
        bean.ejbCreate();
        InitialContext context = new InitialContext();
        connection = ((QueueConnectionFactory)
                context.lookup(InboundMessageHandlerBean.DEFAULT_JMS_CONNECTION_FACTORY)).createQueueConnection();
        Queue inbound = (Queue) context.lookup("CCInboundQueue");
        connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE).createReceiver(inbound).setMessageListener(bean);
        session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        sender = session.createSender(inbound);
        replies = session.createReceiver((Queue) context.lookup(InboundMessageHandlerBean.OUTBOUND_QUEUE));
        // No message is delivered before start, so every listener and receiver is set up first.
        connection.start();
    }

    @AfterClass
    public static void undeploy() throws Exception {
        connection.close();
    }

    @Before
    public void clearLog() {
        log.reset();
    }

    private String request(String text) throws Exception {
        sender.send(session.createTextMessage(text));
        // After 10 s with no reply, receive returns null, and the cast and getText then throw,
        // which fails the test.
        return ((TextMessage) replies.receive(10000)).getText();
    }

    /**
     * Waits until the log holds the given text, for 10 seconds at most.
     */
    private boolean logged(String text) throws Exception {
        // At most 100 tries of 100 ms each, returning as soon as the text appears.
        for (int i = 0; i < 100 && !log.toString().contains(text); i++) {
            Thread.sleep(100);
        }
        return log.toString().contains(text);
    }

    /**
     * Sends the done message and waits for the statistics line. It then returns the log so far and
     * clears it, so the next check sees only new lines.
     */
    private String logAfterDone(String done) throws Exception {
        sender.send(session.createTextMessage(done));
        assertTrue(logged("TPS: "));
        String lines = log.toString();
        log.reset();
        return lines;
    }

    @Test
    public void replyOfTheProcessReachesOutboundQueue() throws Exception {
        assertEquals("4111111111111111;25.00", request("4111111111111111;25.00"));
        assertTrue(logged("*** Benchmark results: Start = "));
    }

    @Test
    public void doneReportsAndResetsStatistics() throws Exception {
        // the "done"s ahead of the first request clear what other tests left; the second finds
        // nothing timed
        sender.send(session.createTextMessage("done"));
        sender.send(session.createTextMessage("done"));
        request("4111111111111111;25.00");
        assertFalse(log.toString().contains("Message not processed"));
        log.reset();
        request("5500000000000004;10.00");
        // Once the leading dones clear the counts, two requests are expected in this report. The
        // next one, after a single further request, shows that done resets the count and that
        // "DONE" in upper case is taken too.
        assertTrue(logAfterDone("done").contains(" Total: 2 Avg: "));
        request("4111111111111111;1.00");
        assertTrue(logAfterDone("DONE").contains(" Total: 1 Avg: "));
    }

    @Test
    public void concurrentBeansEachSendTheirOwnReply() throws Exception {
        // Four more beans listen on the same inbound queue as the deployed one, so the 200
        // messages are spread over five listeners.
        QueueSession[] beanSessions = new QueueSession[4];
        for (int i = 0; i < beanSessions.length; i++) {
            InboundMessageHandlerBean bean = new InboundMessageHandlerBean();
            bean.ejbCreate();
            beanSessions[i] = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            beanSessions[i].createReceiver(sender.getQueue()).setMessageListener(bean);
        }
        for (int i = 0; i < 200; i++) {
            sender.send(session.createTextMessage("4111111111111111;" + i));
        }
        Set received = new HashSet();
        for (int i = 0; i < 200; i++) {
            received.add(((TextMessage) replies.receive(10000)).getText());
        }
        for (int i = 0; i < beanSessions.length; i++) {
            beanSessions[i].close();
        }
        // Each payload differs by its amount, so 200 distinct replies show that every message got
        // its own reply.
        assertEquals(200, received.size());
    }

    @Test
    public void emptyPayloadAndMessageThatIsNotTextSendNothing() throws Exception {
        sender.send(session.createTextMessage(""));
        sender.send(session.createBytesMessage());
        // A reply to this later message, followed by nothing within 500 ms, shows that the two
        // earlier messages gave no reply.
        assertEquals("after", request("after"));
        assertNull(replies.receive(500));
        assertTrue(log.toString().contains("No data or payload found in the inbound message"));
        assertTrue(log.toString().contains("Invalid JMS message type"));
    }
}
