package api;

/**
 * Base of the static report services.
 */
public class BaseService {
}
