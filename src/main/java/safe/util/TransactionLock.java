package safe.util;

/**
 * Tells whether a blackboard transaction is already open; synchronize on it to read or change that.
 */
public class TransactionLock
{
  /**
   * Starts false: no transaction counts as open until one is marked.
   */
  public boolean _isTransactionOpen = false;
}
