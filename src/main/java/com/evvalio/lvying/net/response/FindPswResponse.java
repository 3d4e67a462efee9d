/*
 * Empty response type for password recovery; it declares no fields.
 */
package com.evvalio.lvying.net.response;

public class FindPswResponse {
}
