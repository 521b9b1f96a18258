package net.zallanor.utils;

import com.sksamuel.diffpatch.DiffMatchPatch;

/**
 * The diff, match and patch library under the name the SDK uses for it.
 */
public class diff_match_patch extends DiffMatchPatch {
}
