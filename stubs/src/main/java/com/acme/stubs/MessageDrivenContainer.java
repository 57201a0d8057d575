/*
 * Stand-in for the EJB container that loads a message-driven bean, doing its part and no more:
 * it creates the bean whose class the first argument names (as a deployment descriptor names it),
 * calls ejbCreate and registers the bean as the MessageListener of the queue CCInboundQueue, on
 * the broker that jndi.properties names. Each line typed on standard input is then sent to
 * CCInboundQueue as a TextMessage, and each message that arrives on CCOutboundQueue is printed.
 */
package com.acme.stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;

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

public class MessageDrivenContainer {

    public static void main(String[] args) throws Exception {
        Object bean = Class.forName(args[0]).getDeclaredConstructor().newInstance();
        bean.getClass().getMethod("ejbCreate").invoke(bean);

        InitialContext context = new InitialContext();
        QueueConnection connection = ((QueueConnectionFactory)
                context.lookup("weblogic.jws.jms.QueueConnectionFactory")).createQueueConnection();
        Queue inbound = (Queue) context.lookup("CCInboundQueue");
        connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE)
                .createReceiver(inbound).setMessageListener((MessageListener) bean);
        connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE)
                .createReceiver((Queue) context.lookup("CCOutboundQueue"))
                .setMessageListener(MessageDrivenContainer::print);
        QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        QueueSender sender = session.createSender(inbound);
        connection.start();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            sender.send(session.createTextMessage(line));
        }
        connection.close();
        System.exit(0);
    }

    private static void print(Message message) {
        try {
            System.out.println("CCOutboundQueue: " + ((TextMessage) message).getText());
        } catch (JMSException e) {
            e.printStackTrace();
        }
    }
}
