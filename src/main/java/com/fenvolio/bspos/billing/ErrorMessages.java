package com.fenvolio.bspos.billing;

import com.fenvolio.propsbs.restaurant.service.RestaurantException;
import com.fenvolio.propsui.text.I18n;

/**
 * Resolves user-facing error messages for exceptions coming from the restaurant services.
 */
final class ErrorMessages {

	private ErrorMessages() {
	}

	/**
	 * Walks the exception cause chain looking for the first {@link RestaurantException} and
	 * renders its localized message; falls back to the exception message, or to a generic
	 * message when that is empty.
	 */
	static String messageOf(Throwable t) {
		// The first RestaurantException anywhere in the cause chain wins, so a wrapped service
		// error still gets its localized text.
		for (Throwable cursor = t; cursor != null; cursor = cursor.getCause()) {
			if ((Object) cursor instanceof RestaurantException restaurantError) {
				return I18n.message(restaurantError.getError().getKey(), restaurantError.getArguments());
			}
		}
		// A null throwable skips the loop and, like a blank message, gets the generic text.
		String message = t != null ? t.getMessage() : null;
		return message != null && !message.isBlank() ? message : I18n.message("unexpected", new Object[0]);
	}
}
