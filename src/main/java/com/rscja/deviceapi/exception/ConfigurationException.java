package com.rscja.deviceapi.exception;

/**
 * Thrown when the configuration of a module (its device name and settings for this model) cannot be built.
 */
public class ConfigurationException extends Exception {
}
