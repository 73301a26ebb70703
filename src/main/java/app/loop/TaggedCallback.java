/*
 * Marker subinterface of Tagged; MessageSender implements it, adding no members.
 */
package app.loop;

public interface TaggedCallback extends Tagged {}
