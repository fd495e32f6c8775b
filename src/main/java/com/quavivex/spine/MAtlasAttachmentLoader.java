/*
 * Resolves Spine attachments against a list of texture atlases, adding a fixed prefix to every
 * region path. Region and mesh attachments take the first matching region in list order. Bounding
 * box, clipping, path and point attachments are created without any atlas lookup.
 */
package com.quavivex.spine;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.ClippingAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.PathAttachment;
import com.esotericsoftware.spine.attachments.PointAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import java.util.List;

public class MAtlasAttachmentLoader implements AttachmentLoader {
	private final String prefix;
	private List<TextureAtlas> atlas;

	public MAtlasAttachmentLoader(List<TextureAtlas> atlas, String pName) {
		if (atlas == null) {
			throw new IllegalArgumentException("atlas cannot be null.");
		}
		this.atlas = atlas;
		prefix = pName;
	}

	/**
	 * Atlases are searched in list order and the first match for "prefix/name" wins. For example,
	 * prefix "hero" and name "arm" looks up "hero/arm". If no atlas has it, a RuntimeException is
	 * thrown, so an empty list fails on its first lookup.
	 */
	private TextureAtlas.AtlasRegion getRegion(String name) {
		TextureAtlas.AtlasRegion region = null;
		for (TextureAtlas a : atlas) {
			region = a.findRegion(prefix + "/" + name);
			if (region != null) {
				break;
			}
		}
		if (region == null) {
			throw new RuntimeException("Region not found in atlas: " + prefix + "/" + name);
		}
		return region;
	}

	public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
		RegionAttachment attachment = new RegionAttachment(name);
		// The path argument, not the attachment name, selects the region.
		attachment.setRegion(getRegion(path));
		return attachment;
	}

	public MeshAttachment newMeshAttachment(Skin skin, String name, String path) {
		MeshAttachment attachment = new MeshAttachment(name);
		attachment.setRegion(getRegion(path));
		return attachment;
	}

	public BoundingBoxAttachment newBoundingBoxAttachment(Skin skin, String name) {
		return new BoundingBoxAttachment(name);
	}

	public ClippingAttachment newClippingAttachment (Skin skin, String name) {
		return new ClippingAttachment(name);
	}

	@Override
	public PathAttachment newPathAttachment (Skin skin, String name) {
		return new PathAttachment(name);
	}

	@Override
	public PointAttachment newPointAttachment (Skin skin, String name) {
		return new PointAttachment(name);
	}
}
