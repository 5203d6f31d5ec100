/*
 * Declares four legal-basis constants; their ordinals follow this declaration order.
 */
package unnamed;

public enum LegalBasis {
   CONSENT,
   LEGITIMATE_INTEREST,
   FLEXIBLE_CONSENT,
   FLEXIBLE_LEGITIMATE_INTEREST;

   private LegalBasis() {
   }
}
