/*
 * Integer codes for Twitter failures, numbered from ten upward.
 */
package com.velneza.europefootball;

public class ErrorCodes
{
	public static final int TWITTER_GENERIC_ERROR = 10;
	public static final int TWITTER_TOKENS_NOT_EQUAL = 11;
	public static final int TWITTER_POST_TASK = 12;
}
