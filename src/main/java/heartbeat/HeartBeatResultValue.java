/*
 * Concrete HeartBeatResult that holds a non-null user agent and a non-null dates list, with
 * equality defined by those two fields. equals accepts any HeartBeatResult and compares through
 * its getters, so a different HeartBeatResult subclass reporting the same values compares equal.
 */
package heartbeat;

import java.util.List;

final class HeartBeatResultValue extends HeartBeatResult {
  private final String userAgent;
  private final List usedDates;

  HeartBeatResultValue(String userAgent, List usedDates) {
    if (userAgent == null) {
     throw new NullPointerException("Null userAgent");
    }
    
    this.userAgent = userAgent;

    if (usedDates == null) {
      throw new NullPointerException("Null usedDates");
    }
    
    this.usedDates = usedDates;
  }

  public boolean equals(Object other) {
    if (other == this)
    {
      return true;
    }
    if ((other instanceof HeartBeatResult))
    {
      HeartBeatResult that = (HeartBeatResult)other;
      return (this.userAgent.equals(that.getUserAgent())) && (this.usedDates.equals(that.getUsedDates()));
    }
    return false;
  }
  
  public int hashCode() {
    // Mixes the user-agent hash with a constant, multiplies by 1000003 with int wraparound, then
    // XORs in the list hash, so equal fields give equal hashes.
    return (this.userAgent.hashCode() ^ 0xF4243) * 1000003 ^ this.usedDates.hashCode();
  }
  
  public List getUsedDates() {
    return this.usedDates;
  }
  
  public String getUserAgent() {
    return this.userAgent;
  }
  
  public String toString() {
    return "HeartBeatResult{userAgent=" + this.userAgent + ", usedDates=" + this.usedDates + "}";
  }
}
