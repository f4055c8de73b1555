package reflection.model;

/** Visibility of a declaration. */
public enum Visibility
{
  /** `public` visibility */
  PUBLIC,
  /** `protected` visibility */
  PROTECTED,
  /** `internal` visibility */
  INTERNAL,
  /** `private` visibility */
  PRIVATE;

  private static final enums.EntryList visibilityIndex = enums.EntryLists.of(values());
}
