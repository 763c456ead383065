/*
 * Fixed set of event-name constants for the analytics tracker.
 */
package com.nordator.tdfwthebestbutton.tracking;

public enum Event {
    COMPARTIR,
    BOTON_PRESIONADO,
    VER_MAS_APPS,
    OK_MAS_APPS,
    VER_APP,
    NOTIFICACION_ABIERTA,
    NOTIFICACION,
    MOSTRAR_INTERSTITIAL,
    SHAKE,
    AUDIO_FINALIZADO,
    NOTIFICACION_RECIBIDA
}
