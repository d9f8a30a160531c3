/*
 * Stand-in for the Umeng update SDK's UpdateResponse, which no registry serves.
 * The stand-in update agent never finds a newer version, so it carries nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}
