/*
 * Lists seven kinds of interruption: three permission requests, an empty configuration and three
 * start-up steps.
 */
package com.talleto.speedx.common;

public enum InterruptType {
    RequestVPNPermission,
    RequestNotificationPermission,
    RequestLocationPermission,
    EmptyConfiguration,
    StartCommandServer,
    CreateService,
    StartService,
}
