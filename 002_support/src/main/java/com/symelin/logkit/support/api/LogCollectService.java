/*
 * Declares one operation that stores a message under a given topic.
 */
package com.symelin.logkit.support.api;

public interface LogCollectService {


	void store(String topic,String message);

}
