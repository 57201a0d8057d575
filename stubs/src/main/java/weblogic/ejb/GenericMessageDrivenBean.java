/*
 * Stand-in for WebLogic Server's weblogic.ejb.GenericMessageDrivenBean, the base class of the
 * project's message-driven bean. Only what the bean needs from it to compile and run.
 */
package weblogic.ejb;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;

public abstract class GenericMessageDrivenBean implements MessageDrivenBean {

    /**
     * The container hands in the bean's context here; the project's bean does not read it.
     */
    public void setMessageDrivenContext(MessageDrivenContext context) {
    }
}
