/*
 * Receives task messages; when set, MccabeProject.log routes errors, warnings and other levels to
 * these three methods.
 */
package com.evdatec.anttasks;

public interface IBuildLog
{
	void println (String message);
	void printError (String message);
	void printWarning (String message);
}
