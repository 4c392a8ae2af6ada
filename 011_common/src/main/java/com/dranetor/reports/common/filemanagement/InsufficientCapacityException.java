package com.dranetor.reports.common.filemanagement;

import java.io.IOException;

/**
 * Thrown when an in-memory storage cannot grow beyond its limit.
 */
public class InsufficientCapacityException extends IOException {

	private static final long serialVersionUID = 1L;

	public InsufficientCapacityException() {
		super();
	}

	public InsufficientCapacityException(String message) {
		super(message);
	}
}
