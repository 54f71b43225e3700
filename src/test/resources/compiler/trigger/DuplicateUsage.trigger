trigger DuplicateUsage on Account (before insert, before insert) {
}
