package ch.talmelor.Engadinbus;

/**
 * Holds no fields or methods.
 */
public class BusstopControll {}
