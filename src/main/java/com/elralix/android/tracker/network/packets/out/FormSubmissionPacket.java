/*
 * Sends a form submission to the server as one leading type byte followed by the submission
 * written as a JSON field by ElralixProtocol.
 */
package com.elralix.android.tracker.network.packets.out;

import app.tracker.PacketBuffers;

import com.elralix.android.tracker.network.packets.ElralixProtocol;
import com.elralix.android.tracker.network.packets.OutgoingPacket;
import com.elralix.android.tracker.task.entity.form.FormSubmission;

import org.jboss.netty.buffer.ChannelBuffer;

public class FormSubmissionPacket implements OutgoingPacket {

	private final FormSubmission submission;

	public FormSubmissionPacket(FormSubmission submission) {
		this.submission = submission;
	}

	@Override public ChannelBuffer write() {
		ChannelBuffer dst = PacketBuffers.create();
		// Leading byte 12; the JSON length and text follow directly with no sub-type byte.
		dst.writeByte(12);
		ElralixProtocol.writeJson(dst, submission);
		return dst;
	}
}
