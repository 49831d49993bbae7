package drm

interface DrmSession
