// Stand-in for the host's com.mojang.blaze3d.pipeline.RenderPipeline, written from this project's calls.
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
}
