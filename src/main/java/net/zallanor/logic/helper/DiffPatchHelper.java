/*
 * Converts stored patch records into diff_match_patch patches and checks whether applying patches
 * succeeded. getRealPatches copies each record's start and length fields into a new Patch and
 * rebuilds its diff list, mapping each operation string through getOperation. isPatchSuccess reads
 * a patch result as a boolean array and reports whether every entry is true.
 */
package net.zallanor.logic.helper;

import java.util.LinkedList;
import java.util.List;

import net.zallanor.data.model.PatchEntity;
import net.zallanor.utils.diff_match_patch;

/**
 * 描述：字符串差异结果对比的帮助类
 */
public class DiffPatchHelper {

    /**
     * patch补丁是否应用成功
     */
    public static boolean isPatchSuccess(Object results) {
        // The cast throws ClassCastException if results is not a boolean[]; an empty array skips
        // the loop and counts as success.
        boolean[] boolArray = (boolean[]) results;

        for (boolean result : boolArray) {
            if (!result) {
                return false;
            }
        }

        return true;
    }

    /**
     * 获取真实的patch结果集合
     */
    public static LinkedList<diff_match_patch.Patch> getRealPatches(List<PatchEntity> patchEntities) {
        LinkedList<diff_match_patch.Patch> patches = new LinkedList<>();

        for (PatchEntity entity : patchEntities) {
            diff_match_patch.Patch patch = new diff_match_patch.Patch();
            patch.start1 = entity.getStart1();
            patch.start2 = entity.getStart2();
            patch.length1 = entity.getLength1();
            patch.length2 = entity.getLength2();

            LinkedList<diff_match_patch.Diff> diffs = new LinkedList<>();

            for (PatchEntity.DiffBean bean : entity.getDiffs()) {
                diffs.add(new diff_match_patch.Diff(getOperation(bean.getOperation()), bean.getText()));
            }

            patch.diffs = diffs;
            patches.add(patch);
        }

        return patches;
    }

    public static diff_match_patch.Operation getOperation(String operation) {
        // Only the exact strings "DELETE" and "INSERT" map to those operations; any other value,
        // including lowercase spelling, becomes EQUAL, and a null string throws
        // NullPointerException in the switch.
        switch (operation) {
            case "DELETE":
                return diff_match_patch.Operation.DELETE;

            case "INSERT":
                return diff_match_patch.Operation.INSERT;

            default:
                return diff_match_patch.Operation.EQUAL;
        }
    }
}
