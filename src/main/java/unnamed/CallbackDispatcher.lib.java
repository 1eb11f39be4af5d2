// Library code that R8 had merged into CallbackDispatcher (kotlin.text's delimiter searches
// behind split/indexOfAny: a char-array match and a string-list match), moved here unchanged from
// CallbackDispatcher.java. Kept out of the build (not-built.txt): the app calls kotlin.text.
package unnamed;

      /**
       * Kind 4 looks for the first position at or after startIndex that holds any of the target
       * chars. It returns that index paired with a length of 1, so it has the same (index, length)
       * shape as kind 5. With no match it returns null.
       */
      case 4:
        {
          char[] targets = (char[]) second;

          CharSequence source = (CharSequence) p1;
          int startIndex = (Integer) p2;

          // The call on getClass() only makes a null source throw NullPointerException before the
          // search starts.
          source.getClass();

          int match = StringUtils.indexOfAny(source, targets, startIndex, false);
          obj = null;
          if (match < 0) return null;

          Integer matchIndex = match;
          Integer matchLength = 1;

          return new Pair(matchIndex, matchLength);
        }

      /**
       * Kind 5 finds the earliest position at or after fromIndex where any needle string starts,
       * and returns that index paired with the matched needle's length, or null. For example,
       * needles ["c", "d"] in "abc" from 0 fail at positions 0 and 1, then "c" matches at 2,
       * giving (2, 1).
       */
      case 5:
        {
          List needles = (List) second;

          CharSequence haystack = (CharSequence) p1;
          int fromIndex = (Integer) p2;

          haystack.getClass();
          obj = null;

          Pair found;

          search: {
            // A single needle goes straight to the indexOf helper instead of being tried at every
            // position of the range below.
            if (needles.size() == 1) {
              String needle = (String) ListUtils2.single(needles);
              int index = StringUtils.indexOf(haystack, needle, fromIndex, 4);

              if (index >= 0) {
                Integer start = index;
                found = new Pair(start, needle);
              } else {
                found = null;
              }
              break search;
            }

            // A negative fromIndex is clamped to 0. The range ends at haystack.length() inclusive,
            // so an empty needle can still match at the very end.
            int index = fromIndex < 0 ? 0 : fromIndex;

            IntProgression range = new IntRange(index, haystack.length(), 1);

            int step = range.step;
            int end = range.last;

            found = null;

            // The loop runs only when the range is non-empty, which means the clamped start is not
            // past the haystack length.
            if (step > 0 && index <= end || step < 0 && end <= index) {
              while (true) {
                String match = null;
                Iterator iterator = needles.iterator();

                // At each position the needles are tried in list order, so when two match at the
                // same index the one listed first wins, even if it is shorter.
                while (iterator.hasNext()) {
                  String needle = (String) iterator.next();
                  // Strings use the JDK region match; other sequences go through the generic helper.
                  boolean matches = haystack instanceof String
                      ? needle.regionMatches(0, (String) haystack, index, needle.length())
                      : StringUtils.regionMatches(needle, 0, haystack, index, needle.length(), false);

                  if (matches) {
                    match = needle;
                    break;
                  }
                }

                if (match != null) {
                  Integer start = index;
                  found = new Pair(start, match);
                  break search;
                }

                // The loop stops at end before stepping, so index never moves past the last
                // position of the range.
                if (index == end) break;
                index += step;
              }
            }
          }

          // The matched needle is swapped for its length, so the caller gets (index, length) just
          // as from kind 4.
          if (found != null) {
            Object start = found.first;
            Integer length = ((String) found.second).length();
            obj = new Pair(start, length);
          }

          return obj;
        }

