/*
 * Empty final class with no fields or methods.
 */
package com.mivorio.dev497520.app454834;

final class ServiceSwitchMap
{
}
