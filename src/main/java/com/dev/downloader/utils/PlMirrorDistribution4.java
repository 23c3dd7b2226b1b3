/*
 * Assigns each download file a mirror index from the configured mirror items, and splits files
 * larger than the configured threshold. For a group, patch models are handled per mirror unit
 * whose tag and project id both appear in a file's URL, and list models use the update unit.
 * process then shares the matching unassigned files among items in proportion to score, largest
 * files first. A single item instead gets the index ConfigModel2.pickHighest returns. Files
 * already holding an index of zero or more are left unchanged, and the group list path does no
 * splitting.
 */
package com.dev.downloader.utils;

import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 第四版镜像分流策略
 */

public class PlMirrorDistribution4 {

	public static void distribute(GroupTask task) {
		BaseModel base = task.base;
		if (base.isPatchType()) {
			distributePatch(task);
		} else if (base.isListType()) {
			distributeList(task);
		}
	}

	public static void distribute(ItemTask itemTask) {
		BaseModel base = itemTask.downFile.base;
		ConfigModel2 config = base.config;
		if (config == null) {
			return;
		}
		ConfigModel2.Mirror.Item[] items = null;
		if (base.isPatchType()) {
			if (config.mirror != null) {
				// Every unit is checked, so when several match the URL the last one's items are
				// used.
				for (ConfigModel2.Mirror.Unit unit : config.mirror.units) {
					if (contains(itemTask.downFile.targeturl, unit.tag, config.projectid)) {
						items = unit.items;
					}
				}
			}
		} else if (base.isListType() && config.mirror != null) {
			items = config.mirror.updateUnit.items;
		}
		if (items != null) {
			itemTask.downFile.setMirrorIndex(ConfigModel2.pickHighest(items));
		}
		// 分片
		long size = itemTask.downFile.size();
		// Splitting needs a size strictly above the threshold.
		if (size > config.fileSplit.threshold) {
			itemTask.split(size);
		}
	}

	private static void distributeList(GroupTask task) {
		ConfigModel2 config = task.base.config;
		if (config == null) {
			return;
		}
		ConfigModel2.Mirror mirror = config.mirror;
		if (mirror == null) {
			return;
		}
		process(task.itemTasks, mirror.updateUnit.items, mirror.updateUnit.tag, config.projectid);
	}

	private static void distributePatch(GroupTask task) {
		ConfigModel2 config = task.base.config;
		if (config == null) {
			return;
		}
		ConfigModel2.Mirror mirror = config.mirror;
		if (mirror == null) {
			return;
		}
		List<ItemTask> itemTasks = task.itemTasks;
		// Because process skips files that already have an index, a file matching several units
		// keeps the assignment from the first matching unit.
		for (ConfigModel2.Mirror.Unit unit : mirror.units) {
			process(itemTasks, unit.items, unit.tag, config.projectid);
		}

		// 分片
		for ( ItemTask itemTask : itemTasks ) {
			long size = itemTask.downFile.size();
			if (size > config.fileSplit.threshold) {
				itemTask.split(size);
			}
		}
	}

	private static void process(List<ItemTask> itemTasks, ConfigModel2.Mirror.Item[] items, String... tags) {
		if (items == null || items.length == 0) {
			return;
		}
		LinkedList<DownFile> candidates = new LinkedList<>();
		for ( ItemTask itemTask : itemTasks ) {
			if (contains(itemTask.downFile.targeturl, tags)) {
				// 不更新已分配过的url
				if (itemTask.downFile.getMirrorIndex() >= 0) {
					continue;
				}
				candidates.add(itemTask.downFile);
			}
		}
		if (candidates.isEmpty()) {
			return;
		}
		int scoreSum = 0;
		for ( ConfigModel2.Mirror.Item item : items ) {
			scoreSum += item.score;
		}
		// With no positive score total, the candidates keep their unassigned index.
		if (scoreSum <= 0) {
			return;
		}
		int length = items.length;
		int[] percents = new int[length];
		int percentSum = candidates.size();
		for (int i = 0; i != length; ++i) {
			// Integer share per item. Example: 10 candidates with scores 3, 5, 2 give shares 3, 5,
			// 2; scores 1, 1, 1 give 3, 3, 3.
			percents[i] = percentSum * items[i].score / scoreSum;
		}
		Collections.sort(candidates, new Comparator<DownFile>() {
			@Override
			public int compare(DownFile lhs, DownFile rhs) {
				return Long.compare(rhs.size(), lhs.size());
			}
		});
		// Item 0 is skipped when its share is zero. Every later item except the last takes at
		// least one file while candidates remain, because the share is checked only after an
		// assignment. Example: shares 3, 5, 2 over 10 files give the 3 largest to item 0 and the
		// next 5 to item 1, and the last 2 go to the final item below.
		int i = percents[0] > 0 ? 0 : 1;
		for (; i < length - 1; ++i) {
			Iterator<DownFile> iterator = candidates.iterator();
			while (iterator.hasNext()) {
				DownFile downFile = iterator.next();
				downFile.setMirrorIndex((short) i);
				--percents[i];
				iterator.remove();
				if (percents[i] <= 0) {
					break;
				}
			}
		}
		// 剩余都给最后一个
		for (DownFile downFile : candidates) {
			if (downFile.getMirrorIndex() < 0) {
				downFile.setMirrorIndex((short) (length - 1));
			}
		}
		candidates.clear();
	}

	/**
	 * True only when every tag is a substring of the URL; with no tags it is true.
	 */
	private static boolean contains(String targeturl, String... tags) {
		for ( String tag : tags ) {
			if (!targeturl.contains(tag)) {
				return false;
			}
		}
		return true;
	}
}
