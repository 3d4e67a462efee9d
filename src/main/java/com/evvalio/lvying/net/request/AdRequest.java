/*
 * Empty request type for ads; it declares no fields.
 */
package com.evvalio.lvying.net.request;

public class AdRequest{
}
