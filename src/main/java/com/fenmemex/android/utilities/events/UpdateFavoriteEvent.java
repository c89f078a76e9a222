package com.fenmemex.android.utilities.events;

/**
 * EventBus event posted after the favourites list has changed.
 */
public class UpdateFavoriteEvent {
}
