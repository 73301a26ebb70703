/*
 * Empty marker interface; the shown code declares no members for it.
 */
package app.loop;

public interface Tagged {}
