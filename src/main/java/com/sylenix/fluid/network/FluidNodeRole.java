package com.sylenix.fluid.network;

// Role of a node in a fluid network; buffers both supply and accept fluid.
public enum FluidNodeRole {
    /**
     * Pipes only add capacity and loss; they get no flow entry.
     */
    PIPE,
    PRODUCER,
    CONSUMER,
    BUFFER
}
